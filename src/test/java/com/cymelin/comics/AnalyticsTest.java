/*
 * Checks the app's event tracking end to end. It drives the home, series and chapter screens
 * against the test server, moves the main looper's clock forward, and reads back the tracking
 * bodies the server recorded. Events are queued rather than sent at once, so the steps run in a
 * fixed order: act, check that nothing was sent, pass the interval, then wait for the batch.
 * Backgrounding is checked on its own, to show the timer halts and that the stopped event waits
 * for the next foreground batch.
 */
package com.cymelin.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cymelin.comics.activities.chapter.ChapterActivity;
import com.cymelin.comics.activities.series.SeriesActivity;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends AppHarness {

    /**
     * Returns the first recorded tracking that has the key and whose tracked_action equals the
     * action, or null when none matches. A tracking with the key but another action, such as a
     * series_id on a read event, is skipped.
     */
    private JsonObject tracking(String key, String action) {
        for (JsonObject tracking : server.trackings) {
            if (tracking.has(key) && tracking.get("tracked_action").getAsString().equals(action)) {
                return tracking;
            }
        }
        return null;
    }

    /** Events are buffered and sent in one batch by the interval, app events with the app id. */
    @Test
    public void eventsAreBufferedThenFlushedByTheInterval() {
        SeriesActivity series = openSeriesFromHome();
        ChapterActivity chapter = read(series, "c1");
        RecyclerView pages = (RecyclerView) chapter.findViewById(R.id.chapter_recycler_view);
        // Scrolling the pages is what produces the chapter row read event checked below.
        pages.fling(0, 4000);
        assertTrue("nothing is sent before the interval", server.trackings.isEmpty());

        // Idling the looper for 31 seconds fires the timed flush without waiting in real time. The
        // request itself is answered on another thread, so waitFor is still needed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Four events are expected: started, series opened, chapter opened and row read.
        waitFor("batch", () -> server.trackings.size() >= 4);
        assertEquals("app-android-1", tracking("mobile_application_id", "started").get("mobile_application_id").getAsString());
        assertEquals("s1", tracking("series_id", "opened").get("series_id").getAsString());
        assertEquals("c1", tracking("chapter_id", "opened").get("chapter_id").getAsString());
        assertEquals("r1", tracking("chapter_row_id", "read").get("chapter_row_id").getAsString());

        // Leaving the app records the session length; back in the foreground it goes in the next batch.
        toBackground();
        assertTrue(received("POST /api/v1/trackings/"));
        int sent = server.trackings.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("halted in the background", sent, server.trackings.size());
        // Resuming and restarting the first shown activity, the home screen, brings the app back
        // to the foreground.
        shown.get(0).start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor("stopped event", () -> tracking("mobile_application_id", "stopped") != null);
        JsonObject stopped = tracking("mobile_application_id", "stopped");
        assertEquals("app-android-1", stopped.get("mobile_application_id").getAsString());
        assertTrue(stopped.getAsJsonObject("metadata").has("session_length"));
    }
}
