/*
 * Stand-in for the Play services analytics back end of this name (not served by any registry).
 * It keeps no connection: each event that firebase a_2 logs is written to the Android log under
 * the tag "dn".
 */
package com.google.android.gms.c;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.a.a_2;

public class dn {

    private static dn instance;
    private final a_2 analytics = new a_2(this);

    public static synchronized dn a(Context context) {
        if (instance == null) {
            instance = new dn();
        }
        return instance;
    }

    /** The analytics front end bound to this back end. */
    public a_2 n() {
        return analytics;
    }

    /** The event logger. */
    public dn m() {
        return this;
    }

    public void a(String name, Bundle params) {
        Log.i("dn", name + " " + params);
    }
}
