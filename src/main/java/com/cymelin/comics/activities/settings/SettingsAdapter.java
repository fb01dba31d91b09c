/*
 * Supplies the settings list with rows from a fixed list of six items built in the constructor:
 * blocked users, terms of service, privacy policy, contact support, sign out and the app version.
 * Each row shows a title and a supplementary text, and getItemId returns the item's own id.
 */
package com.cymelin.comics.activities.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymelin.comics.AppManager;
import com.cymelin.comics.R;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<SettingsItem> items = new ArrayList<>();
    public SettingsAdapter(Context c) {
        inflater = LayoutInflater.from(c);
        Resources r = c.getResources();
        // Ids 0 to 5 follow list order, so position and id match, and reordering these lines
        // changes which id sits at each position.
        items.add(new SettingsItem(r.getString(R.string.blocked_users), ">", 0));
        items.add(new SettingsItem(r.getString(R.string.terms_of_service), ">", 1));
        items.add(new SettingsItem(r.getString(R.string.privacy_policy), ">", 2));
        items.add(new SettingsItem(r.getString(R.string.contact_support), ">", 3));
        // Sign out shows no supplementary text.
        items.add(new SettingsItem(r.getString(R.string.sign_out), "", 4));
        // The version row shows AppManager's version string where the other rows show ">".
        items.add(new SettingsItem(r.getString(R.string.version), AppManager.getVersionString(), 5));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the id stored in the item rather than the position.
        return items.get(position).itemId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // Reuses a recycled row and inflates a new one only when none is offered.
        if (v == null) {
            v = inflater.inflate(R.layout.view_settings_item, null);
        }

        SettingsItem t = items.get(position);
        ((TextView)v.findViewById(R.id.settings_item_title)).setText(t.title);
        ((TextView)v.findViewById(R.id.settings_item_supp)).setText(t.subtitle);

        return v;
    }

    /**
     * Holds the title, supplementary text and id for one row. The fields are package-private, and
     * getView reads them directly.
     */
    public static class SettingsItem {
        int itemId = 0;
        String title = "", subtitle = "";
        public SettingsItem(String title, String subtitle, int id) {
            this.title = title;
            this.subtitle = subtitle;
            this.itemId = id;
        }
    }
}
