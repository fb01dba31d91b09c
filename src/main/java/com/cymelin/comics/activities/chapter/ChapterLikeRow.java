/*
 * Row shown after a chapter's pages, with a like counter and a comment counter. The constructor
 * inflates the layout into the row and wraps the two icon groups, and bindChapter fills them from
 * a Chapter. bindChapter must be called before any click, since onClick reads chapter. Tapping
 * likes sends a logged-out user to registration and otherwise toggles the like, and tapping
 * comments opens CommentsActivity for the chapter.
 */
package com.cymelin.comics.activities.chapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cymelin.comics.R;
import com.cymelin.comics.activities.comments.CommentsActivity;
import com.cymelin.comics.activities.register.RegisterActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.Chapter;
import com.cymelin.comics.session.UserSession;
import com.cymelin.comics.views.IconTextView;

public class ChapterLikeRow extends LinearLayout implements View.OnClickListener {

    private Chapter chapter;

    private IconTextView likes;
    private IconTextView comments;

    public ChapterLikeRow(Context context) {
        super(context);

        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_comment_like_row, this, true);

        int h = (int) getResources().getDimension(R.dimen.comment_like_row_height);
        // Sets the height to the row dimension plus one pixel, at full parent width.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h + 1));

        likes = new IconTextView((ViewGroup) findViewById(R.id.likes));
        likes.setClickListener(this);
        likes.setIcon(R.mipmap.likes_xl);

        comments = new IconTextView((ViewGroup) findViewById(R.id.comments));
        comments.setClickListener(this);
        comments.setIcon(R.mipmap.comments_nav);
    }

    public void bindChapter(Chapter chapter) {
        this.chapter = chapter;

        // A filled icon marks a chapter the user already likes.
        int resource = (chapter.likes.liked) ? R.mipmap.likes_xl_filled : R.mipmap.likes_xl;
        likes.setIcon(resource);
        likes.setText(chapter.likes.getTotalLikes() + "");

        comments.setText(chapter.getCommentCount() + "");
    }

    @Override
    public void onClick(View view) {

        // Clicks are matched against each IconTextView's container view.
        if (view == likes.getContainer()) {
            if (!UserSession.getInstance().isLoggedIn()) {
                Intent intent = new Intent(getContext(), RegisterActivity.class);
                getContext().startActivity(intent);
            } else {
                // Sends the new state, then flips the local flag and rebinds the row right after
                // issuing the request so the icon and count redraw.
                ApiClient.getInstance().likeItem(!chapter.likes.liked, chapter);
                chapter.likes.liked = !chapter.likes.liked;
                bindChapter(chapter);
            }

        } else if (view == comments.getContainer()) {
            Intent intent = new Intent(getContext(), CommentsActivity.class);
            // Passes the chapter as the "Chapter" extra.
            intent.putExtra("Chapter", chapter);
            getContext().startActivity(intent);
        }
    }
}
