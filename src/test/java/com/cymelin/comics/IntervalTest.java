package com.cymelin.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cymelin.comics.activities.home.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The app's classes read System.currentTimeMillis(); instrumented, they read Robolectric's clock.
@Config(instrumentedPackages = "com.cymelin.comics")
public class IntervalTest extends AppHarness {

    /** Intervals stop in the background and catch up in the foreground. */
    @Test
    public void intervalsHaltInTheBackgroundAndResumeInTheForeground() {
        HomeActivity home = show(HomeActivity.class, null);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.main_recycler_view);
        waitFor("home rows", () -> list.getChildCount() > 0);
        // Baselines are taken once the home rows are shown, so start-up requests are already
        // counted and later checks compare against them.
        long pages = count("GET /api/v1/pages/home");
        long profiles = count("GET /api/v1/login");

        toBackground();
        // Two hours is far past every interval, including the 900 s profile refresh, so any
        // interval still running in the background would have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        assertEquals(profiles, count("GET /api/v1/login"));
        assertFalse(AppManager.getInstance().ready);

        // Back in the foreground every interval is overdue: the profile is fetched and the feed
        // is marked for reload, which happens on the next resume.
        shown.get(0).start().resume();
        waitFor("person refresh", () -> count("GET /api/v1/login") > profiles);
        assertTrue(AppManager.getInstance().ready);
        assertEquals(pages, count("GET /api/v1/pages/home"));
        // Pause then resume is the "next resume" that carries out the reload marked above; exactly
        // one more home page request is expected.
        shown.get(0).pause().resume();
        waitFor("feed reload", () -> count("GET /api/v1/pages/home") == pages + 1);
        assertFalse(AppManager.getInstance().ready);
    }

    @Test
    public void resumeIgnoresARunningSchedulerAndWaitsOutTheRestOfAnInterval() {
        IntervalScheduler intervals = AppManager.getInstance().intervals;
        intervals.resume(false);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, a next task time of zero means no looper task is pending, so a resume on a
        // running scheduler must add none.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // Halted for 600 s: the tracking flush (every 15 s) is overdue, the profile (every 900 s)
        // is due 300 s later.
        intervals.halt();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        intervals.resume(false);
        waitFor("overdue flush", () -> received("POST /api/v1/trackings/"));
        // 600 s of the 900 s profile interval were spent halted, leaving 300 s; 298 s stays just
        // short of that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(298));
        assertEquals(0, count("GET /api/v1/login"));
        // 298 + 3 = 301 s passes the 300 s still owed, so exactly one profile request must follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("profile refresh", () -> count("GET /api/v1/login") == 1);
    }
}
