/*
 * Buffers analytics events in a static list and sends them to ApiClient in one batch when
 * flushEvents is called. Each event is stamped in "event_at" with the device's local time at the
 * moment it is recorded. App-level start and stop events carry a placeholder label, which
 * flushEvents replaces with the configured app id, so the config only needs to be ready by flush
 * time. The methods that append or flush are synchronized on the class, so recording never
 * interleaves with a flush.
 */
package com.cymelin.comics.api;

import android.text.format.DateFormat;

import com.cymelin.comics.AppManager;
import com.cymelin.comics.session.AnalyticsEvent;
import com.cymelin.comics.session.Chapter;
import com.cymelin.comics.session.Page;
import com.cymelin.comics.session.Series;
import com.cymelin.comics.utils.JsonUtils;

import java.util.ArrayList;

public class EventTracker
{
    /**
     * Shared by all callers. Each flush replaces it with a fresh list instead of clearing it.
     */
    private static ArrayList<AnalyticsEvent> pendingEvents = new ArrayList<>();

    public static void trackStarted()
    {
        recordEvent("set in track", "mobile_application_id", "started");
    }

    public static void trackStopped(long session_length)
    {
        // This is the only event with an extra property: the session length, converted to a
        // string.
        appendEvent("set in track", "mobile_application_id", "stopped", "session_length", session_length+"");
    }

    public static void chapterOpened(Chapter chapter)
    {
        recordEvent(chapter.id, "chapter_id", "opened");
    }

    public static void chapterRead(Page page)
    {
        recordEvent(page.id, "chapter_row_id", "read");
    }

    public static void seriesOpened(Series series)
    {
        recordEvent(series.id, "series_id", "opened");
    }

    private static synchronized void recordEvent(String label, String pk, String name)
    {
        appendEvent(label, pk, name, null, null);
    }

    /**
     * The parameter called pk is stored in event.name and the one called name in event.category;
     * for example, chapterOpened gives name "chapter_id" and category "opened". flushEvents
     * depends on name holding this key.
     */
    private static synchronized void appendEvent(String label, String pk, String name, String prop_name, String prop_value)
    {
        AnalyticsEvent event = new AnalyticsEvent();
        event.label = label;
        event.name = pk;
        event.category = name;
        DateFormat format = new DateFormat();
        // The pattern gives local time on a 24-hour clock, to the second, with no time-zone part.
        String recordedAt = (String) format.format("yyyy-MM-dd HH:mm:ss", new java.util.Date());
        JsonUtils.put(event.properties, "event_at", recordedAt);
        if(prop_name != null)
        {
            JsonUtils.put(event.properties, prop_name, prop_value);
        }
        pendingEvents.add(event);
    }

    public static synchronized void flushEvents()
    {
        //Fill in the application id for app-level events
        ArrayList<AnalyticsEvent> modified_events = new ArrayList<>();
        // The events are changed in place, so modified_events holds the same objects as
        // pendingEvents, with app-level labels filled in.
        for(AnalyticsEvent event : pendingEvents)
        {
            if(event.name.equals("mobile_application_id"))
            {
                event.label = AppManager.getInstance().config.appId;
            }
            modified_events.add(event);
        }
        // A new list is installed before sending, so the batch handed to trackActions is never
        // appended to by later recordings.
        pendingEvents = new ArrayList<>();
        ApiClient.getInstance().trackActions(modified_events);
    }
}
