package com.evmero.redgreen.speedbooster.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-memory cache of the bubbles' images, keyed by node id. It is filled from a background task
 * and read while drawing, so access is synchronized.
 */
public class ImageLoader {

    private final Map<String, Bitmap> cache = new HashMap<>();

    public ImageLoader(Context context) {
    }

    /**
     * The image cached under the key, or null when there is none.
     */
    public synchronized Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    /**
     * A null image (a download that did not decode) is not cached.
     */
    public synchronized void setImageInCache(Bitmap bitmap, String key) {
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
