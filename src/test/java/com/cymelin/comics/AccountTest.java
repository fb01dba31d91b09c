/*
 * Drives the register screen end to end against the inherited server. It opens the screen from the
 * home nav bar, fills the fields, clicks a button, and waits for either an alert or the screen
 * finishing. The test runs reset, log-in and sign-up in that order, each first with input the
 * server refuses. After each success it checks the session and the home toolbar. Between log-in
 * and sign-up it signs out and confirms the old token is refused.
 */
package com.cymelin.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cymelin.comics.activities.home.HomeActivity;
import com.cymelin.comics.activities.register.RegisterActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.UserSession;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHarness {

    private RegisterActivity openRegister(HomeActivity home) {
        home.findViewById(R.id.nav_register_button).performClick();
        return openNext(home, RegisterActivity.class);
    }

    /**
     * All three fields are set on every submit, so text from an earlier attempt never carries
     * over.
     */
    private void submit(RegisterActivity screen, String name, String email, String password, int button) {
        ((EditText) screen.findViewById(R.id.register_name)).setText(name);
        ((EditText) screen.findViewById(R.id.register_email)).setText(email);
        ((EditText) screen.findViewById(R.id.register_password)).setText(password);
        screen.findViewById(button).performClick();
    }

    private void expectAlert(RegisterActivity screen, String title) {
        // Waiting on both the AlertDialog type and isShowing means no other kind of dialog
        // satisfies the wait.
        waitFor("alert " + title, () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(title, org.robolectric.Shadows.shadowOf(alert).getTitle().toString());
        // Only the ending shared by the three failure messages is checked, so one helper serves
        // every button.
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().endsWith("Please check the fields and try again."));
        alert.dismiss();
        // After a refusal the screen stays open, unlike success, where done() calls finish.
        assertFalse(screen.isFinishing());
    }

    /** Reset password, log in and sign up, refusals shown as alerts; the toolbar follows. */
    @Test
    public void resetLogInAndSignUpWithRefusalsShownAsAlerts() throws Exception {
        HomeActivity home = show(HomeActivity.class, null);
        waitFor("home rows", () -> ((RecyclerView) home.findViewById(R.id.main_recycler_view)).getChildCount() > 0);

        RegisterActivity screen = openRegister(home);
        // The server refuses this email and accepts the next one. Name and password stay empty
        // because reset sends only the email.
        submit(screen, "", "nobody@reader.example", "", R.id.register_reset_password);
        expectAlert(screen, "Reset failed");
        submit(screen, "", "ann@reader.example", "", R.id.register_reset_password);
        waitFor("reset sent", screen::isFinishing);

        screen = openRegister(home);
        // Log-in sends the name, so the email field is left empty here.
        submit(screen, "ann", "", "wrong", R.id.register_log_in);
        expectAlert(screen, "Log in failed");
        submit(screen, "ann", "", "lanterns", R.id.register_log_in);
        waitFor("logged in", screen::isFinishing);
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals(4, UserSession.getInstance().tokenCount);
        // The stored token must differ from the typed password.
        assertFalse("the password is not kept", UserSession.getInstance().token.equals("lanterns"));
        assertEquals(View.GONE, home.findViewById(R.id.nav_register_button).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_profile).getVisibility());

        String token = UserSession.getInstance().getApiToken();
        ApiClient.getInstance().logout();
        // The toolbar change and the server request are waited for rather than checked at once.
        waitFor("register button back", () -> home.findViewById(R.id.nav_register_button).getVisibility() == View.VISIBLE);
        waitFor("signed out on the server", () -> received("DELETE /api/v1/login"));
        // A direct request carrying the old token in the cymelin-api-token header shows the
        // sign-out took effect on the server, not only in the app.
        HttpURLConnection old = (HttpURLConnection) new URL(server.baseUrl() + "login").openConnection();
        old.setRequestProperty("cymelin-api-token", token);
        assertEquals("the token signed out is refused", 401, old.getResponseCode());
        screen = openRegister(home);
        // This first sign-up is expected to be refused; the one for Bea that follows succeeds.
        submit(screen, "Ann", "other@reader.example", "pw", R.id.register_sign_up);
        expectAlert(screen, "Sign up failed");
        submit(screen, "Bea", "bea@reader.example", "pw", R.id.register_sign_up);
        waitFor("signed up", screen::isFinishing);
        assertEquals("Bea", UserSession.getInstance().getUserName());
        // The new account starts with 2 tokens, while the earlier log-in gave 4.
        assertEquals("registration bonus", 2, UserSession.getInstance().tokenCount);
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_profile).getVisibility());
    }
}
