/*
 * Plain stand-in for the Facebook SDK's entry point (sign-in service, not rebuilt here).
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    /** Initialises the SDK; the stand-in has nothing to set up. */
    public static void sdkInitialize(Context context) {
    }
}
