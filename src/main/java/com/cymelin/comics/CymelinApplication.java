package com.cymelin.comics;

import android.app.Application;

import com.facebook.a.f;
import com.facebook.n;
import com.google.firebase.analytics.a_2;
import com.tune.Tune;

public class CymelinApplication extends Application {

    private AppManager appManager;
    public static a_2 analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        appManager = AppManager.getInstance();
        appManager.init(getApplicationContext());

        c.a.a_2.a(new c.a.a_2.a_3());
        c.a.a_2.b("Carving the mighty Cymelin...");

        n.a(getApplicationContext());

        f.a(this);
        Tune.init(this, "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");

        analytics = a_2.a(this);
    }
}
