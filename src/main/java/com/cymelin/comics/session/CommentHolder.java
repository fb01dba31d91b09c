/*
 * Base for items with comments, tracking both a server-side count and any loaded comment list.
 */
package com.cymelin.comics.session;

import java.util.ArrayList;

public class CommentHolder extends LikeableItem {

    protected int commentCount = 0;
    protected ArrayList<Comment> comments = new ArrayList<>();

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public int getCommentCount() {
        // The loaded list wins when it is non-empty: a count of 12 with 3 comments loaded gives 3,
        // and with none loaded gives 12.
        return comments.size() > 0 ? comments.size() : commentCount;
    }
}
