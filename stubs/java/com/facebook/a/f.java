/*
 * Plain stand-in for the Facebook SDK's app-events logger (not rebuilt here): activation is a
 * no-op.
 */
package com.facebook.a;

import android.app.Application;

public class f {

    public static void a(Application application) {
    }
}
