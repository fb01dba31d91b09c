/*
 * Starts the app and checks what it sets up before and while the home screen appears: the
 * application class, device registration, the app id from config, the profile fetch, the
 * background service, the billing service binding, and the home list of cover sections. The one
 * test reads the list's adapter and views by position once enough rows have been laid out.
 */
package com.cymelin.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cymelin.comics.activities.home.CoverBrowserView;
import com.cymelin.comics.activities.home.HomeActivity;
import com.cymelin.comics.activities.home.HomeTierItemView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

    /** The app starts its session and shows the base page's sections as rows of covers. */
    @Test
    public void homeStartsSessionAndShowsTheBasePage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CymelinApplication);
        HomeActivity home = show(HomeActivity.class, null);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.main_recycler_view);
        // At least two rows must be laid out, because the first two sections are read through
        // getChildAt.
        waitFor("home rows", () -> list.getAdapter() != null && list.getChildCount() >= 2);

        assertTrue(received("PUT /api/v1/mobile_devices/"));
        assertEquals("app-android-1", AppManager.getInstance().config.appId);
        assertTrue(received("GET /api/v1/login?include=user,person"));
        // Showing home starts the app's service, seen as the next started service.
        assertEquals(CymelinService.class.getName(),
                shadowOf(home).getNextStartedService().getComponent().getClassName());
        waitFor("billing bound", () -> !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // The billing object held by AppManager is itself the first bound service connection.
        assertEquals(AppManager.getInstance().billing,
                shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0));

        // Three sections then the end row; the first section's title is hidden.
        assertEquals(4, list.getAdapter().getItemCount());
        // View type 1 at index 3 marks the end row after the three sections.
        assertEquals(1, list.getAdapter().getItemViewType(3));
        CoverBrowserView first = (CoverBrowserView) list.getChildAt(0);
        CoverBrowserView second = (CoverBrowserView) list.getChildAt(1);
        // The first section's title is hidden by a zero layout height, not by visibility.
        assertEquals(0, first.findViewById(R.id.cover_browser_title).getLayoutParams().height);
        assertEquals("Popular", ((TextView) second.findViewById(R.id.cover_browser_title)).getText().toString());
        List<HomeTierItemView> covers = find(second, HomeTierItemView.class);
        assertEquals(3, covers.size());
        assertEquals("s2", covers.get(0).getHomeTierItem().seriesId);
        // Row 2 is not laid out at first; its view holder stays null until the scroll binds it.
        list.scrollToPosition(2);
        waitFor("rectangle row", () -> list.findViewHolderForAdapterPosition(2) != null);
        View rectangle = find(list.findViewHolderForAdapterPosition(2).itemView, HomeTierItemView.class).get(0);
        // Covers in the rectangle section are taller than wide.
        assertTrue("rectangle covers stand upright", rectangle.getHeight() > rectangle.getWidth());
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_register_button).getVisibility());
    }
}
