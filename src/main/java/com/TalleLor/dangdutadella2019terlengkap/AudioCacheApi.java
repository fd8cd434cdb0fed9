/*
 * Declares the offline cache's client operations: download requests, per-url keep, progress and
 * state updates, plus a listener for state changes.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import android.app.PendingIntent;

/**
 * What the offline cache offers its clients.
 */
public interface AudioCacheApi {
    interface AudioCacheListener {
        /**
         * AudioCacheMap.setState calls this only when a url's stored state actually changes.
         */
        void onStateChanged(String url, CacheItem.CacheState state);
    }

    boolean download(String url);

    boolean download(String url, boolean overwrite, boolean autoplay, PendingIntent intent);

    void setKeep(String url, boolean keep);

    void setProgress(String url, int progress);

    void setState(String url, CacheItem.CacheState state);
}
