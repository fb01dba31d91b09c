/*
 * Keeps decoded bitmaps in an LruCache keyed by URL and serves them to Volley's ImageLoader
 * through getBitmap and putBitmap.
 */
package com.cymelin.comics.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of decoded images for Volley's ImageLoader, sized in bytes.
 */
public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapCache(int maxBytes) {
        super(maxBytes);
    }

    /**
     * Room for three screens of ARGB_8888 pixels.
     */
    public static int getCacheSize(Context context) {
        DisplayMetrics metrics = DisplayUtils.getMetrics(context);
        // Example: a 1080 by 1920 screen gives 1080 × 1920 × 4 × 3 = 24,883,200 bytes.
        return metrics.widthPixels * metrics.heightPixels * 4 * 3;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counting each bitmap by its byte size turns the LruCache limit into a byte budget, so
        // larger images evict more entries.
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
