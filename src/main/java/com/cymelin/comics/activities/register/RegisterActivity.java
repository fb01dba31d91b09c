/*
 * Collects name, email and password from three text fields and sends them to ApiClient to sign up,
 * log in or reset the password. Each button first shows the progress dialog. It then passes two
 * ActionCallbacks. The one built by done() hides the dialog and closes the screen. The one built
 * by failed() hides the dialog and shows an alert with that button's own title and message.
 */
package com.cymelin.comics.activities.register;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cymelin.comics.R;
import com.cymelin.comics.activities.BaseActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.utils.ActionCallback;

/**
 * Sign up, log in or reset the password; the screen closes on success and shows an alert when the
 * server refuses.
 */
public class RegisterActivity extends BaseActivity {

    private EditText nameText;
    private EditText emailText;
    private EditText passwordText;

    /**
     * Trims surrounding whitespace, so a field holding only spaces is sent as an empty string.
     */
    private String field(EditText text) {
        return text.getText().toString().trim();
    }

    /**
     * Both paths hide the progress dialog opened by the click handler. This one does it before
     * finish(), so the dialog is gone when the screen closes.
     */
    private ActionCallback done() {
        return new ActionCallback() {
            @Override
            public void onComplete() {
                hideProgressDialog();
                finish();
            }
        };
    }

    /**
     * Title and message are captured per button, so one helper serves all three actions.
     */
    private ActionCallback failed(final String title, final String message) {
        return new ActionCallback() {
            @Override
            public void onComplete() {
                hideProgressDialog();
                showAlert(title, message);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setupNavBar();
        setupBackButton();

        nameText = (EditText) findViewById(R.id.register_name);
        emailText = (EditText) findViewById(R.id.register_email);
        passwordText = (EditText) findViewById(R.id.register_password);

        findViewById(R.id.register_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                ApiClient.getInstance().register(field(nameText), field(emailText), field(passwordText),
                        done(), failed("Sign up failed", "Your account could not be created. Please check the fields and try again."));
            }
        });

        findViewById(R.id.register_log_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                // Log-in sends the name and the password only; whatever is in the email field is
                // not used here.
                ApiClient.getInstance().login(field(nameText), field(passwordText),
                        done(), failed("Log in failed", "You could not be logged in. Please check the fields and try again."));
            }
        });

        findViewById(R.id.register_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                // Reset sends only the email, so the name and password fields may be left empty.
                ApiClient.getInstance().resetPassword(field(emailText),
                        done(), failed("Reset failed", "Your password could not be reset. Please check the fields and try again."));
            }
        });
    }
}
