/*
 * Shared base for the app's screens. It ties the toolbar buttons (back, register, profile,
 * settings) and a right-side settings drawer to the login state in UserSession, and shows a
 * blocking upgrade dialog and a single progress overlay. It also counts started activities across
 * all instances to detect when the app enters the foreground or background. Subclasses must call
 * setupNavBar before any toolbar button setup, and setupDrawer before setupSettingsButton. A
 * ProfileUpdate local broadcast, received between onCreate and onDestroy, refreshes the register
 * and profile buttons whenever login state changes.
 */
package com.cymelin.comics.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cymelin.comics.AppManager;
import com.cymelin.comics.R;
import com.cymelin.comics.activities.blocked.BlockedActivity;
import com.cymelin.comics.activities.person.PersonActivity;
import com.cymelin.comics.activities.register.RegisterActivity;
import com.cymelin.comics.activities.settings.SettingsAdapter;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.api.EventTracker;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.session.UserSession;
import com.tune.Tune;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so it counts started BaseActivity instances app-wide. When one screen opens another,
     * the new onStart runs before the old onStop, so the count goes 1, 2, 1 and never reaches zero
     * during navigation.
     */
    private static int foregroundCount = 0;
    /**
     * Reset in onStart each time the count leaves zero; onStop subtracts it to get the time spent
     * in the foreground.
     */
    private static long sessionStartTime = new Date().getTime();

    protected DrawerLayout drawerLayout;
    protected ListView drawerList;
    protected SettingsAdapter drawerAdapter;

    /**
     * Non-null exactly while the overlay is shown; showProgressDialog and hideProgressDialog use
     * it as their guard.
     */
    private ProgressDialog progressDialog;

    protected Toolbar toolbar;

    ////////////////////////////////////////////////////////////////////////////////

    private BroadcastReceiver profileUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only for ProfileUpdate in onCreate, so this check is a guard.
            // UserSession.clear sends this broadcast, so the buttons follow a logout.
            if (intent.getAction().equals("ProfileUpdate")) {
                updateRegisterButton();
            }
        }
    };

    ////////////////////////////////////////////////////////////////////////////////

    private View.OnClickListener createDrawerOpenListener() {
        // Opens the drawer from the right edge with animation; drawerLayout must already have been
        // set by setupDrawer.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.RIGHT, true);
            }
        };
    }

    ////////////////////////////////////////////////////////////////////////////////

    private View.OnClickListener createRegisterListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BaseActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        };
    }

    ////////////////////////////////////////////////////////////////////////////////

    protected void setupDrawer(int drawerLayoutId, int drawerListId) {
        // Call after setContentView so that these lookups find the views in the current layout.
        drawerLayout = (DrawerLayout)findViewById(drawerLayoutId);
        drawerList = (ListView)findViewById(drawerListId);

        // Locked closed until setupSettingsButton unlocks it for a logged-in user, so a logged-out
        // user cannot swipe it open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawerAdapter = new SettingsAdapter(this);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatches on the adapter's item id rather than the row position, so row order
                // in SettingsAdapter can differ from these cases; ids outside 0 to 4 do nothing.
                switch ((int)drawerAdapter.getItemId(position)) {
                    case 0:
                        Intent blockedIntent = new Intent(getBaseContext(), BlockedActivity.class);
                        startActivity(blockedIntent);
                        break;

                    case 1:
                        Intent termsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://reader.example/terms?display=android_app"));
                        startActivity(termsIntent);
                        break;

                    case 2:
                        Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://reader.example/privacy?display=android_app"));
                        startActivity(privacyIntent);
                        break;

                    case 3:
                        // A mailto URI with ACTION_VIEW hands the address to the user's mail app.
                        Intent supportIntent = new Intent(Intent.ACTION_VIEW);
                        supportIntent.setData(Uri.parse("mailto:support@reader.example"));
                        startActivity(supportIntent);
                        break;

                    case 4:
                        // After logging out, the drawer is locked closed again so it cannot be
                        // reopened while signed out.
                        ApiClient.getInstance().logout();
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        break;
                }
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void showAlert(String title, String msg) {
        // Built with no buttons, so the user dismisses it with back or a touch outside, since
        // dialogs are cancelable by default.
        AlertDialog dialog = new AlertDialog.Builder(this).create();

        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.show();
    }

    ////////////////////////////////////////////////////////////////////////////////

    protected void checkRequiredUpgrade() {
        // When config is still null, no check happens. This runs from onCreate, so the check is
        // made once per created screen.
        if (AppManager.getInstance().config != null && AppManager.getInstance().config.appObsolete) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Required upgrade");
            builder.setMessage("This version of Inkpanel is no longer supported. Please upgrade to the latest version in the Google Play Store.");

            final AlertDialog dialog = builder.create();
            // With no buttons and cancelling turned off, the dialog stays over the screen and
            // cannot be dismissed.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void setupProfileButton() {
        // Requires setupNavBar to have set toolbar; otherwise it only logs.
        if (toolbar == null) {
            timber.log.Timber.d("showProfile toolbar is null");
        }
        else {
            ImageButton button = (ImageButton)toolbar.findViewById(R.id.nav_profile);
            // Hidden when logged out, so the listener below can only be reached while signed in.
            int visibility = UserSession.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE;
            button.setVisibility(visibility);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaseActivity.this, PersonActivity.class);
                    intent.putExtra("Person", Person.getCurrentUser());
                    startActivity(intent);
                }
            });
        }
    }

    protected void setupSettingsButton() {
        // Dereferences drawerLayout, so setupDrawer must run first. The lock follows login state
        // in the same way as the button's visibility below.
        drawerLayout.setDrawerLockMode(UserSession.getInstance().isLoggedIn() ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        if (toolbar == null) {
            timber.log.Timber.d("updateSettings toolbar is null");
        }
        else {
            ImageButton button = (ImageButton)toolbar.findViewById(R.id.nav_settings);
            int visibility = UserSession.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE;
            button.setVisibility(visibility);
            button.setOnClickListener(createDrawerOpenListener());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void showProgressDialog() {
        // The guard makes repeated calls a no-op, so overlapping loads share one overlay.
        // hideProgressDialog clears the field so that the next call builds a fresh dialog.
        if (progressDialog == null) {
            // show() creates and displays the dialog at once; the next lines restyle it with a
            // transparent background and a custom spinner layout. setCancelable(false) overrides
            // the cancelable true passed here, so back cannot dismiss it.
            progressDialog = ProgressDialog.show(this, null, null, false, true);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progress_bar);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);

            progressDialog.show();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void hideProgressDialog() {
        // Does nothing when no overlay is shown, so it can be called on every completion path.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(profileUpdateReceiver, new IntentFilter("ProfileUpdate"));

        checkRequiredUpgrade();

        // Announces each newly created screen to local listeners once the upgrade check has run.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ActivityCreated"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(profileUpdateReceiver);

        super.onDestroy();
    }

    ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume reports referral sources and a session measurement to the Tune SDK.
        Tune.getInstance().setReferralSources(this);
        Tune.getInstance().measureSession();
    }

    ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onStart() {
        super.onStart();

        // Only the first started activity marks the app as foregrounded and restarts the session
        // timer.
        if (foregroundCount == 0) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("AppEnteredForeground"));

            EventTracker.trackStarted();
            sessionStartTime = new Date().getTime();
        }
        foregroundCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();

        foregroundCount--;

        // Reached only when the last started activity stops. Example: a timer start at 10,000 ms
        // and a stop at 135,400 ms give diff 125,400 ms, and toSeconds truncates that to 125.
        if (foregroundCount == 0) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("AppEnteredBackground"));

            long now = new Date().getTime();
            long diff = now - sessionStartTime;
            long session_length = TimeUnit.MILLISECONDS.toSeconds(diff);

            EventTracker.trackStopped(session_length);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void setupNavBar() {
        // Screens without this toolbar id leave toolbar null, and each toolbar helper then does
        // nothing.
        toolbar = (Toolbar) findViewById(R.id.cymelin_nav_bar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Opaque white. setupOverlayNavBar switches it to transparent, so it must be called
            // after this.
            toolbar.setBackgroundColor(0xFFFFFFFF);
        }
    }

    /**
     * For screens whose content runs under the nav bar: the bar lets the content show through.
     */
    public void setupOverlayNavBar() {
        if (toolbar != null) {
            toolbar.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void updateRegisterButton() {
        // Runs from the ProfileUpdate receiver as well as from screens, so it re-derives
        // everything from the current session.
        boolean isLoggedIn = UserSession.getInstance().isLoggedIn();

        if (toolbar != null) {
            // The register button is shown only when logged out, and its listener is attached only
            // then.
            Button button = (Button) toolbar.findViewById(R.id.nav_register_button);

            int visibility = isLoggedIn ? View.GONE : View.VISIBLE;
            button.setVisibility(visibility);

            // The profile button follows on both paths; its own visibility check shows or hides it.
            if (!isLoggedIn) {
                button.setOnClickListener(createRegisterListener());
            }
            setupProfileButton();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void setupBackButton() {
        if (toolbar != null) {
            ImageButton button = (ImageButton)toolbar.findViewById(R.id.nav_back);
            // Always made visible; the click finishes this activity, returning to the previous one
            // on the back stack.
            button.setVisibility(View.VISIBLE);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
