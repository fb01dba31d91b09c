/*
 * Backs the blocked-people ListView with one row per BlockedUser, showing the nickname and a
 * button that asks ApiClient to unblock that person. The list starts empty and setPeople swaps it
 * out whole.
 */
package com.cymelin.comics.activities.blocked;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cymelin.comics.R;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.BlockedUser;

import java.util.ArrayList;

public class BlockedPersonAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<BlockedUser> people = new ArrayList<>();

    public BlockedPersonAdapter(Context c) {
        inflater = LayoutInflater.from(c);
    }

    /**
     * Keeps the caller's list as given and triggers a redraw, and every getView reads rows from
     * that list.
     */
    public void setPeople(ArrayList<BlockedUser> people) {
        this.people = people;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is offered and inflates a new one only otherwise.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.view_blocked_person, null);
        }

        TextView name = (TextView) view.findViewById(R.id.blocked_name);
        name.setText(people.get(position).nickname);

        ImageButton removeButton = (ImageButton) view.findViewById(R.id.blocked_button);
        // A fresh listener is set on every bind, so a recycled row never keeps the position of its
        // earlier person. The person is looked up at click time.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.getInstance().unblockPerson(people.get(position));
            }
        });

        return view;
    }
}
