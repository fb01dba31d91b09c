/*
 * Checks that an obsolete-app flag in the served config puts a blocking dialog over every screen
 * opened afterwards. The config is changed before the home screen loads. The test then opens two
 * screens and finds each one's dialog among those Robolectric records as shown.
 */
package com.cymelin.comics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.cymelin.comics.activities.home.HomeActivity;
import com.cymelin.comics.activities.home.HomeTierItemView;
import com.cymelin.comics.activities.register.RegisterActivity;
import com.cymelin.comics.activities.series.SeriesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends AppHarness {

    /**
     * Returns the last `AlertDialog` in the shown-dialog list, or null if none has been shown;
     * earlier dialogs are passed over.
     */
    private static Dialog lastUpgradeDialog() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                found = dialog;
            }
        }
        return found;
    }

    /** Once the config says the app is obsolete, each screen opens behind a blocking dialog. */
    @Test
    public void obsoleteAppBlocksEveryScreen() {
        // The property must be set before the home screen is shown, because the screen reads the
        // config it fetches then.
        server.config().addProperty("is_app_obsolete", true);
        HomeActivity home = show(HomeActivity.class, null);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.main_recycler_view);
        waitFor("home rows", () -> list.getChildCount() > 0);
        assertTrue(AppManager.getInstance().config.appObsolete);

        find(list.getChildAt(0), HomeTierItemView.class).get(0).performClick();
        openNext(home, SeriesActivity.class);
        Dialog first = lastUpgradeDialog();
        assertTrue(first.isShowing());
        assertFalse(shadowOf(first).isCancelable());

        home.findViewById(R.id.nav_register_button).performClick();
        openNext(home, RegisterActivity.class);
        Dialog second = lastUpgradeDialog();
        // A different dialog object proves the second screen raised its own dialog, rather than
        // the first one still being shown.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        // The dialog stays shown after a back press, as well as being marked not cancelable.
        second.onBackPressed();
        assertTrue(second.isShowing());
    }
}
