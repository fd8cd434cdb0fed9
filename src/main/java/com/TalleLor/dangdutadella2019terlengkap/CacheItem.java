package com.TalleLor.dangdutadella2019terlengkap;

/**
 * The cache's entry for one url: where its file is, whether that file is kept, and its state.
 */
public class CacheItem {
    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    CacheState state = CacheState.NONE;
    boolean keepOnDisk;
    String filePath = "";
    int progress;
    /** milliseconds where playback resumes */
    int resumePosition;

    /**
     * a new item with no file, standing for a url the cache doesn't hold
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
