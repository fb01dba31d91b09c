/*
 * Sets up the process at start: it creates the AppManager singleton with the application context,
 * plants a Timber debug tree, initialises the Facebook and Tune SDKs, and keeps a static analytics
 * instance.
 */
package com.cymelin.comics;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.a.a_2;
import com.tune.Tune;

public class CymelinApplication extends Application {

    private AppManager appManager;
    public static a_2 analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        appManager = AppManager.getInstance();
        // This must run before any caller of AppManager.getAppContext, which returns null until
        // then.
        appManager.init(getApplicationContext());

        timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        timber.log.Timber.i("Carving the mighty Cymelin...");

        FacebookSdk.sdkInitialize(getApplicationContext());

        AppEventsLogger.activateApp(this);
        Tune.init(this, "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");

        analytics = a_2.a(this);
    }
}
