/*
 * Adapts a list of comments to a RecyclerView, with one CommentView per row, created in code and
 * filled by its bind method. The list comes from outside through setComments, which replaces it
 * whole and redraws every row. Until then the list is null, so comments must be supplied before
 * the adapter is attached.
 */
package com.cymelin.comics.activities.comments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cymelin.comics.session.Comment;
import com.cymelin.comics.views.CommentView;

import java.util.ArrayList;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {

    /**
     * Held by reference to the caller's list and null until setComments runs.
     */
    private ArrayList<Comment> comments;

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCommentView(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder commentViewHolder, int i) {
        bindCommentView(commentViewHolder, i);
    }

    /**
     * Position i indexes the current list directly. The cast holds because createCommentView
     * creates nothing but CommentView rows.
     */
    public void bindCommentView(CommentViewHolder holder, int i) {
        CommentView commentView = (CommentView)holder.itemView;
        commentView.bind(comments.get(i));
    }

    public CommentsAdapter() {

    }

    /**
     * Replaces the whole list and requests a full redraw, with no per-item change notifications.
     */
    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Only one row type exists, so the view type is ignored.
     */
    public CommentViewHolder createCommentView(ViewGroup viewGroup, @SuppressWarnings("unused") int viewType) {
        CommentView commentView = new CommentView(viewGroup.getContext());
        return new CommentViewHolder(commentView);
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public CommentViewHolder(View v) {
            super(v);
        }
    }
}
