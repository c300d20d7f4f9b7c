/*
 * Keeps one process-wide table from image keys to bitmaps, created on the first call to
 * getInstance. Entries hold weak references, so a bitmap no longer used elsewhere may be
 * collected, and getBitmap then returns null, just as it does for an unknown key. Callers must
 * therefore be ready to load the image again.
 */
package com.sollaro.android.news;

import android.graphics.Bitmap;

import com.sollaro.android.util.TTHandledException;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class NewsImagesHashSingleton {

    private static NewsImagesHashSingleton thisInstance;
    private Hashtable<String, WeakReference<Bitmap>> bitmapHash;

    public static NewsImagesHashSingleton getInstance() {
        if (thisInstance == null) {
            thisInstance = new NewsImagesHashSingleton();
        }
        return thisInstance;
    }

    private NewsImagesHashSingleton() {
        bitmapHash = new Hashtable<>();
    }

    /**
     * Putting an existing key again replaces its earlier entry.
     */
    public void putBitmapToHashtable(String imageKey, Bitmap bitmap) {
        try {

        /*
        ich verwende ein weak reference, damit das
        Bild aus dem RAM geschmissen wird, wenn es nicht mehr
        verwendet wird
         */

            bitmapHash.put(imageKey, new WeakReference<>(bitmap));
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " putBitmapToHashtable ", ex);

        }

    }

    public Bitmap getBitmap(String bitmapKey) {

        if (bitmapHash.containsKey(bitmapKey)) {
            WeakReference<Bitmap> ref = bitmapHash.get(bitmapKey);
            if (null != ref) {
                return ref.get();
            }

        }
        return null;
    }
}
