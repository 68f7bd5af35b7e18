package com.lannotro.storeshare.util;

import android.util.LruCache;

/**
 * The memory cache of icons and thumbnails: the platform's LRU cache under the name this package
 * uses.
 */
public class LruMemoryCache<K, V> extends LruCache<K, V> {

    public LruMemoryCache(int maxSize) {
        super(maxSize);
    }
}
