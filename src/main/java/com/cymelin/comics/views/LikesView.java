/*
 * A compact likes-and-comments counter bound to a CommentHolder. A touch-down on the like icon or
 * count sends a logged-in user's like toggle to ApiClient and flips the local flag; otherwise it
 * opens RegisterActivity. A touch-down on the comments icon or count opens CommentsActivity for
 * Person and Chapter targets. Nothing reacts until bind has set the target. When bound to a
 * Comment, the comments half is hidden.
 */
package com.cymelin.comics.views;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymelin.comics.R;
import com.cymelin.comics.activities.comments.CommentsActivity;
import com.cymelin.comics.activities.register.RegisterActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.Chapter;
import com.cymelin.comics.session.Comment;
import com.cymelin.comics.session.CommentHolder;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.session.UserSession;

public class LikesView extends LinearLayout implements View.OnTouchListener
{
    private ImageView likesIcon;
    private TextView likesCount;
    private ImageView commentsIcon;
    private TextView commentsCount;
    private CommentHolder target;

    public LikesView(Context context)
    {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_comments_likes, this, true);

        //Sort params
        int view_width = (int)getResources().getDimension(R.dimen.likes_view_width);
        int view_height = (int)getResources().getDimension(R.dimen.likes_view_height);
        // These are LinearLayout params. Hosts that are RelativeLayouts convert them on addView,
        // and then add their own alignment rules.
        setLayoutParams(new LinearLayout.LayoutParams(view_width, view_height));

        //Sort layout
        commentsIcon = (ImageView)findViewById(R.id.comments_view_image);
        commentsCount = (TextView)findViewById(R.id.comments_view_text);
        likesIcon = (ImageView)findViewById(R.id.likes_view_image);
        likesCount = (TextView)findViewById(R.id.likes_view_text);

        //Add touch listeners
        commentsIcon.setOnTouchListener(this);
        commentsCount.setOnTouchListener(this);
        likesIcon.setOnTouchListener(this);
        // The listener sits on the four children, not on this layout, so touches between them are
        // not handled here.
        likesCount.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Touches before bind return false and pass through.
        if(target != null)
        {
            //Taps on the likes icon or count
            if(v == likesIcon || v == likesCount)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if(!UserSession.getInstance().isLoggedIn())
                    {
                        Intent myIntent = new Intent(getContext(), RegisterActivity.class);
                        getContext().startActivity(myIntent);
                    }
                    else
                    {
                        toggleLike();
                    }
                    // The down event is consumed whether it toggled the like or opened
                    // registration.
                    return true;
                }
            }
            //Taps on the comments icon or count
            else if(v == commentsIcon || v == commentsCount)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    Intent myIntent = new Intent(getContext(), CommentsActivity.class);

                    // For any other holder type, such as a Comment, the intent is built but never
                    // started, and the touch is still consumed.
                    if(target instanceof Person)
                    {
                        myIntent.putExtra("Person", target);
                        getContext().startActivity(myIntent);
                    }
                    else if(target instanceof Chapter)
                    {
                        myIntent.putExtra("Chapter", target);
                        getContext().startActivity(myIntent);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Updates optimistically: the API is told the desired new state, then the local flag flips and
     * the view redraws without waiting for a reply. target must already be set by bind, which
     * matters because CommentView calls this directly.
     */
    public void toggleLike()
    {
        // Example: liked is false, so likeItem receives true; the flag then becomes true and the
        // icon switches to the filled one.
        ApiClient.getInstance().likeItem(!target.likes.liked, target);
        target.likes.liked = !target.likes.liked;
        this.bind(target);
    }

    public void bind(CommentHolder t)
    {
        target = t;
        likesIcon.setImageResource(target.likes.liked ? R.mipmap.likes_filled : R.mipmap.likes);
        // Only the liked flag is flipped locally, so the count shown comes from getTotalLikes.
        likesCount.setText(target.likes.getTotalLikes() + "");
        commentsCount.setText(target.getCommentCount()+"");

        // Visibility is only ever set to GONE here, never restored, so a view once bound to a
        // Comment keeps the comments half hidden.
        if(t instanceof Comment)
        {
            commentsIcon.setVisibility(GONE);
            commentsCount.setVisibility(GONE);
        }
    }
}
