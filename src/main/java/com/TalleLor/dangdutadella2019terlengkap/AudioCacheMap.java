package com.TalleLor.dangdutadella2019terlengkap;

/** SKELETON: to be written */
public class AudioCacheMap {
    public interface MapDeleteListener {
        void onDelete(String fromUri, String toPath, boolean deleted);
    }

    static final AudioCacheMap EMPTY_MAP = new AudioCacheMap(null);
    MapDeleteListener deleteListener;
    AudioCacheApi.AudioCacheListener statusListener;

    AudioCacheMap(MapDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    boolean contains(String url) { return false; }
    CacheItem getItem(String url) { return CacheItem.empty(); }
    CacheItem.CacheState getState(String url) { return CacheItem.CacheState.NONE; }
    boolean isCached(String url) { return false; }
    String getPath(String url) { return ""; }
    void setPath(String url, String path) { }
    String createPath(String url) { return ""; }
    String getDirectory() { return ""; }
    void setKeep(String url, boolean keep) { }
    void setProgress(String url, int progress) { }
    void setState(String url, CacheItem.CacheState state) { }
    void absorb(AudioCacheMap other) { }
}
