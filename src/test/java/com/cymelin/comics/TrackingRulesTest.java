/*
 * Checks how tracked events are split into batches sent to the harness server. Events tracked
 * before `flushEvents` go out together, and an event tracked after the flush waits for the next
 * flush. Events are read back from `server.trackings` in the order received.
 */
package com.cymelin.comics;

import static org.junit.Assert.assertEquals;

import com.cymelin.comics.api.EventTracker;
import com.cymelin.comics.session.Chapter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest extends AppHarness {

    @Test
    public void aBatchLabelsOnlyAppEventsAndLaterEventsGoInTheNext() {
        AppManager.getInstance().config.appId = "app7";
        Chapter chapter = new Chapter();
        chapter.id = "c9";
        EventTracker.trackStarted();
        EventTracker.chapterOpened(chapter);
        // The flush comes before `trackStopped`, so the first batch holds exactly the started and
        // chapter events: two entries.
        EventTracker.flushEvents();
        EventTracker.trackStopped(42);
        waitFor("first batch", () -> server.trackings.size() == 2);

        JsonObject started = server.trackings.get(0);
        assertEquals("app7", started.get("mobile_application_id").getAsString());
        assertEquals("started", started.get("tracked_action").getAsString());
        assertEquals("c9", server.trackings.get(1).get("chapter_id").getAsString());

        EventTracker.flushEvents();
        waitFor("second batch", () -> server.trackings.size() == 3);
        JsonObject stopped = server.trackings.get(2);
        assertEquals("app7", stopped.get("mobile_application_id").getAsString());
        // The session length passed as the int 42 arrives in the metadata as the string "42".
        assertEquals("42", stopped.getAsJsonObject("metadata").get("session_length").getAsString());
    }
}
