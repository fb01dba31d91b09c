package com.cymelin.comics.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cymelin.comics.AppManager;

/**
 * Persistent key/value store of the app: session values and the page read last in each chapter.
 */
public class ChapterStore {

    private static final String SAVED_PAGE_PREFIX = "saved_page_";

    private static SharedPreferences preferences() {
        return AppManager.getAppContext().getSharedPreferences("cymelin", Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        // A missing key gives "" rather than null.
        return preferences().getString(key, "");
    }

    public static void put(String key, String value) {
        // apply() writes to disk in the background. The new value can be read at once in this
        // process.
        preferences().edit().putString(key, value).apply();
    }

    /**
     * 0 when nothing was saved for the chapter.
     */
    public static int getSavedPage(String chapterId) {
        // Chapter "c7" is kept under "saved_page_c7". A saved 0 cannot be told apart from nothing
        // saved.
        return preferences().getInt(SAVED_PAGE_PREFIX + chapterId, 0);
    }

    public static void setSavedPage(String chapterId, int displayOrder) {
        preferences().edit().putInt(SAVED_PAGE_PREFIX + chapterId, displayOrder).apply();
    }
}
