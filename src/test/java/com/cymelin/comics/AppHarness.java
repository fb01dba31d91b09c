package com.cymelin.comics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymelin.comics.activities.BaseActivity;
import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.api.EventTracker;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.session.UserSession;
import com.cymelin.comics.utils.ActionCallback;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import com.cymelin.comics.activities.chapter.ChapterActivity;
import com.cymelin.comics.activities.home.HomeActivity;
import com.cymelin.comics.activities.home.HomeTierItemView;
import com.cymelin.comics.activities.series.SeriesActivity;
import com.cymelin.comics.views.ChapterView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

/**
 * Runs the app against a fresh API stand-in. Robolectric keeps one class loader for all tests, so
 * the app's singletons are set back to their first state before each test.
 */
public abstract class AppHarness {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, so its URL is published anew before the app is set up
        // below.
        server = ApiServer.start(0);
        System.setProperty("cymelin.api.base", server.baseUrl());
        // A client left from the previous test still has a running Volley RequestQueue. Stopping
        // it keeps that queue from answering into this test.
        Object client = getStatic(ApiClient.class, "instance");
        if (client != null) {
            ((com.android.volley.RequestQueue) get(client, "requestQueue")).stop();
        }
        // Each static is put back by reflection because Robolectric shares one class loader across
        // tests. init runs only after all of them are cleared.
        setStatic(ApiClient.class, "instance", null);
        setStatic(AppManager.class, "instance", null);
        setStatic(AppManager.class, "restarting", false);
        setStatic(UserSession.class, "instance", null);
        setStatic(Person.class, "currentUser", null);
        // This is a new list rather than a cleared one. Events an earlier test queued but never
        // sent would otherwise reach this test's server.
        setStatic(EventTracker.class, "pendingEvents", new ArrayList<>());
        // A count left by a test whose activities were never stopped would otherwise carry over.
        setStatic(BaseActivity.class, "foregroundCount", 0);
        // The support LocalBroadcastManager keeps its singleton in this static. Clearing it drops
        // receivers that earlier tests' activities registered.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        AppManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The store stand-in answers unpaid and owns nothing until a test says otherwise.
        com.android.a.a.a_2.a_3.setApproving(false);
        ((java.util.Map<?, ?>) get(com.android.a.a.a_2.a_3.a(null), "owned")).clear();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps this server's URL from leaking into a later test.
        System.clearProperty("cymelin.api.base");
    }

    /**
     * getDeclaredField looks only at the object's own class. A field inherited from a superclass
     * throws NoSuchFieldException.
     */
    private static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * A static final field throws IllegalAccessException here, even after setAccessible.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; the app's requests answer on other threads. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // The 15 second limit is wall-clock time. idle() runs queued main-thread tasks but does
        // not move the looper clock.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives the threads answering requests time to post their results
                // back.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The message lists every request received, to show what did arrive.
        fail("timed out waiting for " + what + "; requests: " + server.requests);
    }

    /** How many requests starting with this text the server has received. */
    protected long count(String request) {
        // This is a prefix match, so "GET /api/v1/comments" also counts requests that carry a
        // query string.
        return server.requests.stream().filter(seen -> seen.startsWith(request)).count();
    }

    /** Whether the server has received a request starting with this text, e.g. "GET /api/v1/pages/". */
    protected boolean received(String request) {
        for (String seen : server.requests) {
            if (seen.startsWith(request)) {
                return true;
            }
        }
        return false;
    }

    /** The activities shown so far, first to last. */
    protected final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    /** Starts and shows an activity as the launcher or another activity would. */
    protected <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown.add(controller);
        return controller.get();
    }

    /** Starts, and shows, the activity that the given one asked for last. */
    protected <T extends Activity> T openNext(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // opened once only.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        return show(expected, intent);
    }

    /** Stops every shown activity, last first, as when the user leaves the app. */
    protected void toBackground() {
        // Stops run in reverse order, as Android stops a task's stack. shown is never trimmed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            shown.get(i).pause().stop();
        }
    }

    /** Opens the series behind the home feed's first cover (s1, Skyward Lanterns). */
    protected SeriesActivity openSeriesFromHome() {
        HomeActivity home = show(HomeActivity.class, null);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.main_recycler_view);
        waitFor("home rows", () -> list.getChildCount() > 0);
        find(list.getChildAt(0), HomeTierItemView.class).get(0).performClick();
        SeriesActivity series = openNext(home, SeriesActivity.class);
        LinearLayout chapters = (LinearLayout) series.findViewById(R.id.series_chapters);
        // The count must be exactly four, so a series with another number of chapters times out
        // here.
        waitFor("chapters", () -> chapters.getChildCount() == 4);
        return series;
    }

    protected ChapterView chapterRow(SeriesActivity series, String id) {
        for (ChapterView row : find(series.findViewById(R.id.series_chapters), ChapterView.class)) {
            if (row.getChapter().id.equals(id)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + id);
    }

    protected ChapterActivity read(SeriesActivity series, String chapterId) {
        chapterRow(series, chapterId).performClick();
        ChapterActivity chapter = openNext(series, ChapterActivity.class);
        RecyclerView pages = (RecyclerView) chapter.findViewById(R.id.chapter_recycler_view);
        waitFor("pages", () -> pages.getChildCount() > 0);
        return chapter;
    }

    /** Signs in through the app's own client, as RegisterActivity does. */
    protected void signIn(String name, String password) {
        // A one-element array lets the anonymous callback set the flag. The same callback is
        // passed for success and failure, so the wait ends either way without checking that
        // sign-in worked.
        final boolean[] done = {false};
        ActionCallback finished = new ActionCallback() {
            @Override
            public void onComplete() {
                done[0] = true;
            }
        };
        ApiClient.getInstance().login(name, password, finished, finished);
        waitFor("sign in", () -> done[0]);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The views under the root, depth first, that are of the given type. */
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself is included, and the results are in pre-order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
