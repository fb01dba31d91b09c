/*
 * Plain stand-in for the Facebook SDK's callback manager (sign-in service, not rebuilt here).
 * The sign-in screen's result comes back through onActivityResult: RESULT_OK with a "user_id"
 * extra is a success, RESULT_CANCELED a cancel, anything else an error. Nothing here produces a
 * result by itself; whoever answers the sign-in request hands it in.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public FacebookCallback<LoginResult> callback;

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || callback == null) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra("user_id");
        if (resultCode == Activity.RESULT_OK && userId != null) {
            callback.onSuccess(new LoginResult(userId));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("sign-in failed"));
        }
        return true;
    }
}
