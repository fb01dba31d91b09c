/*
 * Plain stand-in for the Facebook SDK's app-events logger (not rebuilt here): activation is a
 * no-op.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
