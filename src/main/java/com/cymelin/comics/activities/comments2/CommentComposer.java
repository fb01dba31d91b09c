/*
 * Drives the comment entry bar for one commentable item. It finds the entry views in the
 * activity's content and posts the typed text when the keyboard's Done action fires. On success it
 * announces a CommentsUpdated local broadcast carrying the item. It also loads the item's comments
 * and shows or hides the entry bar. The activity's content view must be set before construction,
 * because the constructor looks up views immediately.
 */
package com.cymelin.comics.activities.comments2;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymelin.comics.AppManager;
import com.cymelin.comics.R;
import com.cymelin.comics.activities.BaseActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.Comment;
import com.cymelin.comics.session.CommentHolder;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.utils.ActionCallback;
import com.cymelin.comics.utils.ResultCallback;
import com.cymelin.comics.views.AvatarView;

import java.util.ArrayList;

public class CommentComposer {
    private CommentHolder commentable;
    private LinearLayout entryLayout;
    private EditText entryText;
    private AvatarView avatarView = new AvatarView();


    public CommentComposer(final BaseActivity activity, CommentHolder commentableThing) {

        // android.R.id.content is the frame that holds the layout from setContentView, and its
        // first child is the screen's root.
        ViewGroup decorView = (ViewGroup)activity.findViewById(android.R.id.content);
        ViewGroup rootView = (ViewGroup)decorView.getChildAt(0);
        commentable = commentableThing;

        entryLayout = (LinearLayout)rootView.findViewById(R.id.comment_entry_layout);
        entryText = (EditText)entryLayout.findViewById(R.id.comment_entry_text);

        entryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
                boolean handledEvent = false;

                // Only Done is handled. Returning true for it consumes the action even when the
                // text is empty, while other actions return false so default handling runs.
                if (actionID == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(entryText.getWindowToken(), 0);

                    String text = entryText.getText().toString();

                    // Empty text only hides the keyboard. Otherwise the field keeps its text until
                    // the post completes and is cleared only then.
                    if (!text.isEmpty()) {
                        ApiClient.getInstance().postComment(text, commentable, new ActionCallback() {
                            @Override
                            public void onComplete() {

                                Intent intent = new Intent("CommentsUpdated");
                                intent.putExtra("CommentableThing", commentable);

                                // Uses the app context so the broadcast does not depend on this
                                // activity still being alive.
                                LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);

                                entryText.setText("");
                            }
                        });
                    }

                    handledEvent = true;
                }

                return handledEvent;
            }
        });

        // getDimension returns pixels as a float; the cast truncates any fraction.
        int comment_avatar_size = (int)rootView.getResources().getDimension(R.dimen.comment_avatar_size);
        avatarView.bindViews(entryLayout, comment_avatar_size);
        avatarView.setPerson(Person.getCurrentUser());
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void loadComments(final ResultCallback<ArrayList<Comment>> callback) {
        // Passes fixed arguments 0 and 100 and forwards the resulting list to the caller
        // unchanged.
        ApiClient.getInstance().loadComments(commentable, 0, 100, new ResultCallback<ArrayList<Comment>>() {
            @Override
            public void onResult(ArrayList<Comment> commentList) {
                callback.onResult(commentList);
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void setVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        entryLayout.setVisibility(visibility);

        ViewParent parent = entryLayout.getParent();
        // GONE removes the bar from layout, so the parent re-measures to let its siblings take or
        // give back the space.
        parent.requestLayout();
    }
}
