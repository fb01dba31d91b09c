/*
 * Shows the comments of a chapter passed in the launching intent, in a vertical list sized to
 * leave room for the comment entry and the nav bar. A CommentComposer fetches the comments and
 * hands them through a callback to CommentsAdapter. The adapter is attached to the list only after
 * the first result arrives, so it is never asked to count an unset list. After that, a local
 * "CommentsUpdated" broadcast carrying the same chapter id reloads the comments into the same
 * adapter. Without a chapter extra the activity finishes at once.
 */
package com.cymelin.comics.activities.comments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.cymelin.comics.R;
import com.cymelin.comics.activities.BaseActivity;
import com.cymelin.comics.activities.comments2.CommentComposer;
import com.cymelin.comics.session.Chapter;
import com.cymelin.comics.session.Comment;
import com.cymelin.comics.session.CommentHolder;
import com.cymelin.comics.session.UserSession;
import com.cymelin.comics.utils.DisplayUtils;
import com.cymelin.comics.utils.ResultCallback;
import logging.core.Logger;

import java.util.ArrayList;

public class CommentsActivity extends BaseActivity {

    private RecyclerView commentsRecycler;
    private CommentsAdapter commentsAdapter;
    private CommentHolder chapter;
    /**
     * Loads the comments and is made visible only for logged-in users; it stays tied to this
     * chapter so the broadcast receiver can reload through it.
     */
    private CommentComposer commentsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comments);

        commentsRecycler = (RecyclerView)findViewById(R.id.comments_recycler_view);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(RecyclerView.VERTICAL);
        commentsRecycler.setLayoutManager(layout);
        RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams)commentsRecycler.getLayoutParams();
        DisplayMetrics metrics = DisplayUtils.getMetrics(this);
        // The list height is the screen height minus the entry and nav-bar dimensions, e.g. 1920 −
        // 150 − 168 = 1602 pixels. It is written into RelativeLayout params, so the list's parent
        // in the layout must be a RelativeLayout for the cast above to hold.
        rLayoutParams.height = metrics.heightPixels - getResources().getDimensionPixelSize(R.dimen.comment_entry_height) - getResources().getDimensionPixelSize(R.dimen.nav_bar_height);
        Logger.log("Height: " + rLayoutParams.height);
        commentsRecycler.setLayoutParams(rLayoutParams);

        commentsAdapter = new CommentsAdapter();

        // The extra is read as a Chapter and kept as a CommentHolder; a missing extra gives null,
        // which ends the activity below.
        chapter = (Chapter) getIntent().getSerializableExtra("Chapter");

        if (chapter != null) {
            commentsLoader = new CommentComposer(this, chapter);
            // Visibility is decided once, from the login state at creation time.
            if (UserSession.getInstance().isLoggedIn()) {
                commentsLoader.setVisible(true);
            }
            // The load is asynchronous. The first result fills the adapter before attaching it,
            // because getItemCount reads the adapter's list, which is unset until setComments
            // runs.
            commentsLoader.loadComments(new ResultCallback<ArrayList<Comment>>() {
                @Override
                public void onResult(ArrayList<Comment> result) {
                    commentsAdapter.setComments(result);
                    commentsRecycler.setAdapter(commentsAdapter);
                }
            });
            setupNavBar();
            updateRegisterButton();
            setupProfileButton();

            setupBackButton();

            // The receiver is registered only when a chapter exists; onDestroy unregisters it.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                commentsUpdateReceiver,
                new IntentFilter("CommentsUpdated")
            );
        } else {
            // Finishing here also skips the receiver registration.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // When no chapter was given, the receiver was never registered; LocalBroadcastManager
        // returns without effect when asked to unregister a receiver it does not hold.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commentsUpdateReceiver);
        super.onDestroy();
    }

    /**
     * Reads the updated item from the "CommentableThing" extra and ignores a broadcast that lacks
     * it or names another id.
     */
    private BroadcastReceiver commentsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("CommentsUpdated")) {
                CommentHolder commentedThing = (CommentHolder)intent.getSerializableExtra("CommentableThing");
                if (commentedThing != null) {
                    if (commentedThing.id == chapter.id) {
                        // if it's the same chapter as the one currently loaded, refresh.
                        commentsLoader.loadComments(new ResultCallback<ArrayList<Comment>>() {
                            @Override
                            public void onResult(ArrayList<Comment> result) {
                                // The adapter is already attached at this point, so setComments
                                // alone redraws the list in place.
                                commentsAdapter.setComments(result);
                            }
                        });
                    }
                }
            }
        }
    };
}
