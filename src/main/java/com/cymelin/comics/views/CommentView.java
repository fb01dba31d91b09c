/*
 * A comment row that shows an avatar, the author's nickname, the comment text and a LikesView.
 * Tapping the row toggles a RadioGroup overlay of options: like or unlike, flag, and block or
 * delete. Opening the overlay broadcasts the comment as "CommentOptionsAppeared". Every attached
 * CommentView receives it and closes its own overlay when the ids differ, so menus of other
 * comments shut when a new one opens. The receiver is registered on attach and unregistered on
 * detach. A choice acts through ApiClient or the LikesView, then closes the overlay.
 */
package com.cymelin.comics.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymelin.comics.AppManager;
import com.cymelin.comics.R;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.Comment;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.utils.ActionCallback;

public class CommentView extends RelativeLayout
{
    private TextView commentText;
    private TextView metadataText;
    private LikesView likesView;
    /**
     * Starts as an empty Comment instead of null, so the receiver can read comment.id even before
     * bind runs.
     */
    private Comment comment = new Comment();
    private AvatarView avatarView = new AvatarView();
    /**
     * Non-null exactly while the overlay is shown, and used as the open/closed flag.
     */
    private RadioGroup optionsGroup;

    public CommentView(Context context)
    {
        super(context);
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.view_comment, this, true);

        int avatarSize = (int)getResources().getDimension(R.dimen.comment_avatar_size);
        // Called after inflation so that bindViews can find the avatar views inside this row.
        avatarView.bindViews(this, avatarSize);

        RelativeLayout metadata_layout = (RelativeLayout)findViewById(R.id.comment_metadata_layout);
        likesView = new LikesView(getContext());
        metadata_layout.addView(likesView);
        RelativeLayout.LayoutParams likesParams = (RelativeLayout.LayoutParams)likesView.getLayoutParams();
        likesParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        likesView.setLayoutParams(likesParams);

        metadataText = (TextView)findViewById(R.id.comment_metadata_text);
        commentText = (TextView)findViewById(R.id.comment_text);
    }

    /**
     * Installs the row's click listener. Because it runs from bind after comment is assigned, the
     * labels and broadcast use the current comment.
     */
    private void setupOptionsMenu()
    {
        final Context context = getContext();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the overlay is open only closes it.
                if (optionsGroup != null) {
                    hideOptions();
                    return;
                }

                // The group is inflated with a null root, so no parent params apply; explicit
                // params are set below to centre it over the row.
                optionsGroup = (RadioGroup) LayoutInflater.from(context).inflate(R.layout.view_comment_options, null);
                addView(optionsGroup);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                optionsGroup.setLayoutParams(params);

                // The group is inflated fresh on each opening, so the labels are set again every
                // time. findViewById on this row searches the newly added group.
                if (Person.isCurrentUser(comment.author)) {
                    ((RadioButton) findViewById(R.id.comment_options_block)).setText("Delete");
                }

                if(comment.likes.liked)
                {
                    ((RadioButton) findViewById(R.id.comment_options_like)).setText("Unlike");
                }

                // The listener acts on the first choice and then closes the overlay, so each
                // opening takes a single action.
                optionsGroup.setOnCheckedChangeListener(getOnCheckedChangeListener());

                // This view receives its own broadcast too; since the ids match, its overlay stays
                // open.
                Intent commentOptionsIntent = new Intent("CommentOptionsAppeared");
                commentOptionsIntent.putExtra("Comment", comment);
                // Sending and registering both use the app context, so every comment view talks
                // through the same manager instance.
                LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(commentOptionsIntent);
            }
        });
    }

    private void hideOptions()
    {
        if(optionsGroup != null)
        {
            removeView(optionsGroup);
            optionsGroup = null;
        }
    }

    private RadioGroup.OnCheckedChangeListener getOnCheckedChangeListener()
    {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.comment_options_like:
                        // This toggles without the login check that a tap on LikesView performs.
                        // The API call and the redraw happen inside LikesView.
                        likesView.toggleLike();
                        break;
                    case R.id.comment_options_flag:
                        // The toast appears only when ApiClient reports completion.
                        ApiClient.getInstance().flagComment(comment, new ActionCallback() {
                            @Override
                            public void onComplete() {
                                Toast.makeText(AppManager.getAppContext(),
                                        "Comment was flagged for review.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case R.id.comment_options_block:
                        // The same current-user test used for the label decides here between
                        // deleting the comment and blocking its author, so the action always
                        // matches the text shown.
                        if (Person.isCurrentUser(comment.author)) {
                            ApiClient.getInstance().deleteComment(comment, new ActionCallback() {
                                @Override
                                public void onComplete() {
                                    Toast.makeText(AppManager.getAppContext(),
                                            "Comment deleted.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            ApiClient.getInstance().blockPerson(comment, new ActionCallback() {
                                @Override
                                public void onComplete() {
                                    Toast.makeText(AppManager.getAppContext(),
                                            "Commenter blocked.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        break;
                }
                // Runs after every choice, including unknown ids, so the overlay never stays open
                // after a selection.
                hideOptions();
            }
        };
    }

    private BroadcastReceiver optionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(action.equals("CommentOptionsAppeared"))
            {
                Comment com = (Comment)intent.getSerializableExtra("Comment");
                // Only overlays of other comments close; the view that sent the broadcast keeps
                // its own open.
                if(!com.id.equals(comment.id))
                {
                    hideOptions();
                }
            }
        }
    };

    public void bind(Comment com)
    {
        // Closing the overlay first keeps a reused row from showing the previous comment's menu.
        hideOptions();

        avatarView.setPerson(com.author);
        comment = com;
        commentText.setText(com.content);
        metadataText.setText(com.author.nickname);
        likesView.bind(com);

        // A new click listener replaces the previous one on each bind.
        setupOptionsMenu();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Only attached views receive the broadcast, so detached or recycled rows neither react
        // nor hold a registration.
        LocalBroadcastManager.getInstance(AppManager.getAppContext()).registerReceiver(optionsReceiver,
                new IntentFilter("CommentOptionsAppeared"));
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(AppManager.getAppContext()).unregisterReceiver(optionsReceiver);
    }
}
