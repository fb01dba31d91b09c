/*
 * Checks what tapping home feed covers does. A cover linked to a series opens the series screen
 * carrying that item, while a cover linked to a page opens another home screen with that page's
 * feed. It also checks how the filtered feed differs from the main one, with a white list
 * background and a visible back button. Back finishes only the filtered screen.
 */
package com.cymelin.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cymelin.comics.activities.home.HomeActivity;
import com.cymelin.comics.activities.home.HomeTierItemView;
import com.cymelin.comics.activities.series.SeriesActivity;
import com.cymelin.comics.session.ComponentItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeItemTest extends AppHarness {

    /**
     * Waits until the list has laid out more children than the row index, then collects the covers
     * under that row.
     */
    private List<HomeTierItemView> coversOf(HomeActivity home, int row) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.main_recycler_view);
        waitFor("home rows", () -> list.getChildCount() > row);
        return find(list.getChildAt(row), HomeTierItemView.class);
    }

    /** A series cover opens the series screen; a page cover opens a filtered feed. */
    @Test
    public void coversOpenTheSeriesOrAFilteredFeed() {
        HomeActivity home = show(HomeActivity.class, null);
        // In row 1, the first cover links to series s2 and the third to page more.
        List<HomeTierItemView> popular = coversOf(home, 1);

        popular.get(0).performClick();
        SeriesActivity series = openNext(home, SeriesActivity.class);
        assertEquals("s2", ((ComponentItem) series.getIntent().getSerializableExtra("HomeTierItem")).seriesId);
        waitFor("series loaded", () -> received("GET /api/v1/series/s2"));

        popular.get(2).performClick();
        HomeActivity filtered = openNext(home, HomeActivity.class);
        List<HomeTierItemView> more = coversOf(filtered, 0);
        assertTrue(received("GET /api/v1/pages/more"));
        // The feed of page more starts with series s1.
        assertEquals("s1", more.get(0).getHomeTierItem().seriesId);
        RecyclerView filteredList = (RecyclerView) filtered.findViewById(R.id.main_recycler_view);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) filteredList.getBackground()).getColor());
        assertEquals(View.VISIBLE, filtered.findViewById(R.id.nav_back).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.nav_back).getVisibility());

        filtered.onBackPressed();
        assertTrue(filtered.isFinishing());
        home.onBackPressed();
        // Back on the main home screen does not finish it.
        assertFalse(home.isFinishing());
    }
}
