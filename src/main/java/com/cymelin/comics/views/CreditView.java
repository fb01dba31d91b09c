/*
 * A row crediting one Person with nickname, credit text, avatar and a LikesView pinned to the top
 * right. A tap opens PersonActivity with that person. setPerson rebinds only when the person's id
 * changes, so repeated calls for the same person leave the views as they are.
 */
package com.cymelin.comics.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymelin.comics.R;
import com.cymelin.comics.activities.person.PersonActivity;
import com.cymelin.comics.session.Person;

public class CreditView extends LinearLayout implements View.OnClickListener
{
    private AvatarView avatarView = new AvatarView();
    private Person person;
    private LikesView likesView;

    public CreditView(Context context)
    {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_credit, this, true);

        //Sort the height
        int view_height = (int)getResources().getDimension(R.dimen.credit_view_height);

        // Full width, fixed height from dimens, and weight 1 when the parent is a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, view_height);
        params.weight = 1;
        setLayoutParams(params);

        //Sort the likes
        RelativeLayout inner_layout = (RelativeLayout)findViewById(R.id.credit_view_inner_layout);
        likesView = new LikesView(getContext());
        inner_layout.addView(likesView);
        // The cast is valid because RelativeLayout.addView converted the LinearLayout params that
        // LikesView set on itself.
        RelativeLayout.LayoutParams likesParams = (RelativeLayout.LayoutParams)likesView.getLayoutParams();
        likesParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        likesParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        likesView.setLayoutParams(likesParams);

        //Bind the avatar inner views
        int avatarSize = (int)getResources().getDimension(R.dimen.credit_view_avatar_size);
        // Called after inflation so the avatar image and text are found inside this row.
        avatarView.bindViews(this, avatarSize);

        //Open the person's page on click
        setOnClickListener(this);
    }

    public Person getPerson()
    {
        return person;
    }

    @Override
    public void onClick(View v)
    {
        Intent myIntent = new Intent(getContext(), PersonActivity.class);
        // Before the first setPerson the extra is null.
        myIntent.putExtra("Person", person);
        getContext().startActivity(myIntent);
    }

    public void setPerson(Person p)
    {
        // Rows are matched by id only. For example, a Person with the same id but a new nickname
        // keeps the old text.
        if(person == null || !person.id.equals(p.id))
        {
            person = p;

            //Set the text
            TextView name_text = (TextView)findViewById(R.id.credit_view_name);
            name_text.setText(p.nickname);

            TextView credit = (TextView)findViewById(R.id.credit_view_credit);
            credit.setText(p.credit);

            //Set the image
            avatarView.setPerson(p);
            likesView.bind(p);
        }
    }
}
