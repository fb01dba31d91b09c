/*
 * Plain stand-in for the Tune ad-attribution SDK (not served by any registry): it takes the
 * calls the app makes and sends nothing anywhere.
 */
package com.tune;

import android.app.Activity;
import android.content.Context;

public class Tune {

    private static Tune instance = new Tune();

    /**
     * Both keys are ignored here, unlike Tune's own.
     */
    public static Tune init(Context context, String advertiserId, String conversionKey) {
        return instance;
    }

    public static Tune getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
    }

    public void setReferralSources(Activity activity) {
    }

    public void measureSession() {
    }
}
