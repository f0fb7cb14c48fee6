/*
 * Keeps decoded logos in a map keyed by the full Base64 text, so rows with equal text reuse one
 * Bitmap.
 */
package com.evmero.redgreen.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.evmero.redgreen.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the recommended apps' logos, which come as Base64 text. Each logo is decoded once and kept
 * in memory for the rows that show it again.
 */
public class ImageLoader {

    private final Map<String, Bitmap> cache = new HashMap<>();

    public ImageLoader(Context context) {
    }

    /**
     * A logo that is missing or does not decode to an image shows the no_iamge placeholder.
     */
    public void DisplayImage(String base64Logo, ImageView imageView) {
        Bitmap logo = null;
        if (base64Logo != null && !base64Logo.isEmpty()) {
            // Entries are never removed, so the map grows with each distinct logo for as long as
            // this loader lives.
            logo = cache.get(base64Logo);
            if (logo == null) {
                try {
                    byte[] bytes = Base64.decode(base64Logo, Base64.DEFAULT);
                    logo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (IllegalArgumentException e) {
                    logo = null;
                }
                // decodeByteArray returns null for bytes that are not an image; failures are not
                // stored, so the same bad text is decoded again on every call.
                if (logo != null) {
                    cache.put(base64Logo, logo);
                }
            }
        }
        if (logo != null) {
            imageView.setImageBitmap(logo);
        } else {
            imageView.setImageResource(R.drawable.no_iamge);
        }
    }
}
