/*
 * Shows the user's blocked people in a list and keeps it current. On create it binds an empty
 * BlockedPersonAdapter, fetches the list through ApiClient and hands the result to the adapter.
 * Each "PersonUnblocked" local broadcast repeats that fetch, so the list refreshes after an
 * unblock. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.cymelin.comics.activities.blocked;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.cymelin.comics.R;
import com.cymelin.comics.activities.BaseActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.BlockedUser;
import com.cymelin.comics.utils.ResultCallback;
import logging.core.Logger;

import java.util.ArrayList;

public class BlockedActivity extends BaseActivity {

    private ListView blockedList;

    private BlockedPersonAdapter adapter;

    /**
     * Reacts only to the "PersonUnblocked" action, and it refetches the whole list rather than
     * removing one row.
     */
    private BroadcastReceiver unblockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("PersonUnblocked")) {
                createDrawerOpenListener();
            }
        }
    };

    /**
     * Asks ApiClient for the blocked people, and the callback replaces the adapter's list, which
     * redraws the ListView. The adapter must already exist, so this runs only after onCreate
     * builds it.
     */
    private void createDrawerOpenListener() {
        ApiClient.getInstance().loadBlockedPeople(new ResultCallback<ArrayList<BlockedUser>>() {
            @Override
            public void onResult(ArrayList<BlockedUser> result) {
                adapter.setPeople(result);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);

        blockedList = (ListView) findViewById(R.id.blocked_list);

        adapter = new BlockedPersonAdapter(this);
        blockedList.setAdapter(adapter);

        setupNavBar();
        setupBackButton();

        // This is the initial load, and the adapter stays empty until the callback arrives.
        createDrawerOpenListener();

        LocalBroadcastManager.getInstance(this).registerReceiver(
                unblockReceiver,
                new IntentFilter("PersonUnblocked"));
    }

    @Override
    protected void onDestroy() {
        Logger.log("###### BlockedActivity.onDestroy()");
        // Unregistering here pairs with the registration in onCreate, so broadcasts stop reaching
        // a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unblockReceiver);
        super.onDestroy();
    }
}
