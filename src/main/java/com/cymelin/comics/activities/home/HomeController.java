/*
 * Drives the loading of the sections that HomeActivity shows. start records the activity and reads
 * an optional tier item from the intent, which decides between the default feed and a sub-page
 * filtered by page id. The default feed first starts an AppManager session, while a sub-page loads
 * directly. A load shows a progress dialog, calls ApiClient, and on result stores the sections and
 * has the activity rebuild its list. Only the default feed disposes the session and binds or
 * unbinds the billing service.
 */
package com.cymelin.comics.activities.home;

import android.content.Context;
import android.content.Intent;

import com.cymelin.comics.AppManager;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.ComponentItem;
import com.cymelin.comics.session.PageComponent;
import com.cymelin.comics.utils.ActionCallback;
import com.cymelin.comics.utils.ResultCallback;

import java.util.ArrayList;

public class HomeController {
  /**
   * Set by start; every other method relies on it, so start must run first.
   */
  public HomeActivity          activity;
  public ArrayList<PageComponent> sections      = new ArrayList<>();
  public boolean               isDefaultFeed = true;
  /**
   * Page id of the tier item, used only when isDefaultFeed is false.
   */
  public String                tierFilter    = "";

  private void loadSections() {
    activity.showProgressDialog();
    ApiClient.getInstance().loadHomePage(
        isDefaultFeed ? null : tierFilter,
        new ResultCallback<ArrayList<PageComponent>>() {
          @Override
          public void onResult(ArrayList<PageComponent> result) {
            activity.hideProgressDialog();
            // The result replaces the list rather than merging into it, before the activity
            // rebuilds from it.
            sections = result;
            activity.createDrawerOpenListener();
            activity.setupProfileButton();
          }
        });
  }

  /**
   * Reloads only when AppManager's ready flag is set, and clears the flag first, so each setting
   * of it causes one reload.
   */
  public void resume() {
    if (AppManager.getInstance().ready) {
      AppManager.getInstance().ready = false;
      loadSections();
    }
  }

  public void start(Context context, Intent intent) {
    activity = (HomeActivity) context;
    ComponentItem tierItem = (ComponentItem) intent.getSerializableExtra("HomeTierItem");
    if (tierItem != null) {
      // A tier item without a page link leaves the default feed in place.
      if (tierItem.hasPageLink()) {
        isDefaultFeed = false;
        tierFilter = tierItem.pageId;
      }
    }

    if (isDefaultFeed) {
      AppManager.getInstance().startSession(context, new ActionCallback() {
        @Override
        public void onComplete() {
          loadSections();
        }
      });
    }
    else {
      loadSections();
    }
  }

  public void stop() {
    if (isDefaultFeed) {
      AppManager.getInstance().dispose();
      // unbindService throws when the connection was never bound, for example if ConfigLoaded
      // never arrived. The exception is caught so stop still completes.
      try {
        activity.unbindService(AppManager.getInstance().billing);
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Binds only for the default feed, matching stop, which unbinds only for the default feed.
   */
  public void bindBillingService() {
    if (isDefaultFeed) {
      Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
      // Setting the package makes the intent explicit to com.android.vending.
      serviceIntent.setPackage("com.android.vending");
      activity.bindService(
          serviceIntent,
          AppManager.getInstance().billing,
          Context.BIND_AUTO_CREATE);
    }
  }
}
