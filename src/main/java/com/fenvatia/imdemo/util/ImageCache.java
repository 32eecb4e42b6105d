/*
 * Keeps process-wide caches of Drawable and Bitmap objects keyed by URL string, holding each value
 * only through a SoftReference so the garbage collector may reclaim it when memory is short. A
 * getter returns null both for an unknown URL and for an entry whose object was already collected,
 * so callers must treat null as a miss, reload and put again.
 */
package com.fenvatia.imdemo.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache {

    /**
     * Both maps are static and shared by every caller; a collected entry keeps its key and empty
     * reference until the same URL is put again or clearCache runs.
     */
    private static HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    private static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

    public static Drawable getDrawable(String url) {
        Drawable mDrawable = null;
        if (url!=null && imageCache.containsKey(url)) {
            SoftReference<Drawable> softReference = imageCache.get(url);
            // A SoftReference can be cleared between the check and the second get, so a hit can
            // still come back null.
            if (softReference.get() != null) {
                mDrawable = softReference.get();
            }
        }

        return mDrawable;
    }

    public static void putDrawable(String url, Drawable mDrawable) {
        // Null URLs and null values are ignored, so no null is ever stored; putting the same URL
        // again replaces the earlier reference.
        if (url != null && mDrawable != null) {
            imageCache.put(url, new SoftReference<Drawable>(mDrawable));
        }
    }

    public static  Bitmap getBitmap(String url) {
        Bitmap mBitmap = null;
        if (url!=null && bitmapCache.containsKey(url)) {
            SoftReference<Bitmap> softReference = bitmapCache.get(url);
            if (softReference.get() != null) {
                mBitmap = softReference.get();
            }
        }

        return mBitmap;
    }

    public static void putBitmap(String url, Bitmap mBitmap) {
        if (url != null && mBitmap != null) {
            bitmapCache.put(url, new SoftReference<Bitmap>(mBitmap));
        }
    }
    /**
     * Empties both maps at once, dropping every key and reference.
     */
    public static void clearCache() {
        if (imageCache!= null) {
            imageCache.clear();
        }
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
    }
}
