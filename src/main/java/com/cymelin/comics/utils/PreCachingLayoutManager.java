package com.cymelin.comics.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Lays out one screen height ahead of the visible rows, so pages load before they scroll in.
 */
public class PreCachingLayoutManager extends LinearLayoutManager {

    private final int extraSpace;

    public PreCachingLayoutManager(Context context) {
        super(context);
        // Read once at construction, so the height stays fixed if the screen later changes size.
        extraSpace = DisplayUtils.getMetrics(context).heightPixels;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Added on every layout pass, not only while scrolling.
        return extraSpace;
    }
}
