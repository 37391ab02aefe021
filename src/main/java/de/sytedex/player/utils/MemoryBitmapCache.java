/*
 * Process-wide singleton that maps keys to soft references, so the garbage collector may reclaim
 * bitmaps under memory pressure; get then returns null exactly as for a key never stored. The map
 * is synchronized because ImageLoader's pool threads write to it while the UI thread reads.
 */
package de.sytedex.player.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryBitmapCache {
    private static MemoryBitmapCache instance = new MemoryBitmapCache();
    private Map<String, SoftReference<Bitmap>> cache;

    public static MemoryBitmapCache getInstance() {
        return instance;
    }

    private MemoryBitmapCache(){ cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>()); }

    public Bitmap get(String id) {
        Bitmap bitmap;

        if(!cache.containsKey(id)) {
            bitmap = null;
        } else {
            SoftReference<Bitmap> ref = cache.get(id);
            // Null when the bitmap was reclaimed or a null was stored.
            bitmap = ref.get();
        }

        return bitmap;
    }

    public void put(String id, Bitmap bitmap) {
        // Replaces any earlier entry under the same id.
        cache.put(id, new SoftReference<>(bitmap));
    }

    public void clear() {
        cache.clear();
    }
}
