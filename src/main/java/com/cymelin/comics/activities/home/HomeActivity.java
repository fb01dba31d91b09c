/*
 * Hosts the home feed, or a sub-page when launched with a tier item, as a vertical list of
 * sections. HomeController loads the sections asynchronously and then calls
 * createDrawerOpenListener, which builds or refreshes the HomeAdapter. Local broadcasts bind the
 * billing service once config loads and refresh the profile button after a profile change.
 * onResume lets the controller reload when the app signals it is ready, and onDestroy unregisters
 * the receiver and stops the controller.
 */
package com.cymelin.comics.activities.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cymelin.comics.R;
import com.cymelin.comics.activities.BaseActivity;
import logging.core.Logger;

public class HomeActivity extends BaseActivity {

  private RecyclerView      recyclerView;
  private LinearLayoutManager layoutManager;
  private HomeAdapter       adapter;
  private HomeController    controller;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    Logger.log("###### HomeActivity.onCreate()");

    recyclerView = (RecyclerView) findViewById(R.id.main_recycler_view);
    recyclerView.setVerticalScrollBarEnabled(true);
    // Keeps up to two rows that scroll off-screen ready for reuse without rebinding.
    recyclerView.setItemViewCacheSize(2);
    layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);

    controller = new HomeController();
    // The load callback started here uses recyclerView through createDrawerOpenListener, so the
    // recycler is set up first.
    controller.start(this, getIntent());

    setupNavBar();
    updateRegisterButton();

    // A sub-page gets a white background and a back button; the default feed gets neither here.
    if (!controller.isDefaultFeed) {
      recyclerView.setBackgroundColor(0xFFFFFFFF);
      setupBackButton();
    }

    // One receiver serves both actions, so the single unregister in onDestroy removes both
    // registrations.
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("ConfigLoaded"));
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("ProfileUpdate"));
  }

  /**
   * Called by HomeController after each load. The adapter is created once and given the latest
   * sections; it is attached only the first time, and later loads just refresh it.
   */
  public void createDrawerOpenListener() {
    recyclerView.setBackgroundColor(0xFFFFFFFF);

    if (adapter == null) {
      adapter = new HomeAdapter();
    }
    adapter.setSections(controller.sections);
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(adapter);
    }
  }

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals("ConfigLoaded")) {
        controller.bindBillingService();
      }
      else if (action.equals("ProfileUpdate")) {
        setupProfileButton();
      }
    }
  };

  @Override
  protected void onDestroy() {
    Logger.log("###### HomeActivity.onDestroy()");
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    controller.stop();
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    controller.resume();
  }

  /**
   * On the default feed the back key is ignored; sub-pages close normally.
   */
  @Override
  public void onBackPressed() {
    if (!controller.isDefaultFeed) {
      super.onBackPressed();
    }
  }

}
