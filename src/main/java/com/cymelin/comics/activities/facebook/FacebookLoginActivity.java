/*
 * Links a Facebook account to the current user. A CallbackManager receives the login result that
 * the LoginButton's flow returns through onActivityResult. The registered callback stores the user
 * id on the current Person, sends it to the server through ApiClient and closes the screen. Cancel
 * and error are only logged, which leaves the screen open for another try.
 */
package com.cymelin.comics.activities.facebook;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.FacebookSdk;
import com.cymelin.comics.R;
import com.cymelin.comics.activities.BaseActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.Person;
import logging.core.Logger;

public class FacebookLoginActivity extends BaseActivity {

    private CallbackManager callbackManager;
    private LoginButton loginButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the login result never reaches the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before the layout holding the LoginButton is inflated, as the
        // button requires.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        // Registered on the shared LoginManager before any login can start, so the first result is
        // not missed.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Logger.log("login success: " + loginResult.getAccessToken().getUserId());
                // The id is read from the access token and written to the current user before it
                // is sent, so the local user and the server update carry the same value.
                com.cymelin.comics.session.Person.getCurrentUser().facebookId = loginResult.getAccessToken().getUserId();
                ApiClient.getInstance().updatePersonFacebookId(Person.getCurrentUser().facebookId);
                FacebookLoginActivity.this.finish();
            }

            @Override
            public void onCancel() {
                Logger.log("login canceled");
            }

            @Override
            public void onError(FacebookException exception) {
                Logger.log("login error");
            }
        });

        setContentView(R.layout.activity_facebook_login);
        loginButton = (LoginButton)findViewById(R.id.login_button);
    }
}
