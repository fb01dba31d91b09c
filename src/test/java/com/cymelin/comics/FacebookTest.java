/*
 * Checks linking a Facebook account from the signed-in user's profile. The test reaches the login
 * screen through home and profile, then feeds it results as the login flow would. It checks the
 * stored id, whether the screen closes, and the update sent to the server. Cancelled and
 * first-user results must leave the id empty and the screen open. Only RESULT_OK with a user_id
 * stores the id, finishes the screen and sends a PUT.
 */
package com.cymelin.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cymelin.comics.activities.facebook.FacebookLoginActivity;
import com.cymelin.comics.activities.home.HomeActivity;
import com.cymelin.comics.activities.person.PersonActivity;
import com.cymelin.comics.session.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends AppHarness {

    /** Asks for the sign-in screen with the login button and answers it as given. */
    private void answer(FacebookLoginActivity screen, int resultCode, Intent data) {
        // The login button starts an activity for result. Robolectric records that request, and
        // receiveResult hands the given code and data back to the screen for it.
        screen.findViewById(R.id.login_button).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, resultCode, data);
    }

    /** Linking Facebook from one's profile; cancel and error keep the screen open. */
    @Test
    public void facebookIdIsStoredAndSentOnSuccessOnly() {
        signIn("ann", "lanterns");
        HomeActivity home = show(HomeActivity.class, null);
        // The profile button is waited for until it shows as visible.
        waitFor("profile button", () -> home.findViewById(R.id.nav_profile).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.nav_profile).performClick();
        PersonActivity profile = openNext(home, PersonActivity.class);
        profile.findViewById(R.id.person_facebook_login).performClick();
        FacebookLoginActivity screen = openNext(profile, FacebookLoginActivity.class);

        answer(screen, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
        answer(screen, Activity.RESULT_FIRST_USER, null);
        assertFalse(screen.isFinishing());
        assertEquals("", Person.getCurrentUser().facebookId);

        // The id is taken from the user_id extra of the result.
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("user_id", "4242"));
        assertTrue(screen.isFinishing());
        assertEquals("4242", Person.getCurrentUser().facebookId);
        waitFor("id sent", () -> received("PUT /api/v1/person"));
    }
}
