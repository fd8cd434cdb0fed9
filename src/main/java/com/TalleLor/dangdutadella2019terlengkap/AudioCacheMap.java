package com.TalleLor.dangdutadella2019terlengkap;

import android.content.Context;
import android.os.Environment;
import android.support.v4.util.AtomicFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache's items by url. The service changes it on the main thread while the saver and loader
 * write and read it on their worker threads, so the items live in a concurrent map.
 */
public class AudioCacheMap {
    public interface MapDeleteListener {
        void onDelete(String fromUri, String toPath, boolean deleted);
    }

    static final AudioCacheMap EMPTY_MAP = new AudioCacheMap(null);
    /** first int of a saved map, changed whenever the layout below changes */
    private static final int FORMAT_VERSION = 1;

    MapDeleteListener deleteListener;
    AudioCacheApi.AudioCacheListener statusListener;
    private final Map<String, CacheItem> items = new ConcurrentHashMap<>();

    AudioCacheMap(MapDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * the stored item, or null; a null url has none
     */
    private CacheItem find(String url) {
        return url != null ? items.get(url) : null;
    }

    /**
     * the stored item, made and stored first when the url has none
     */
    private CacheItem itemFor(String url) {
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem();
            items.put(url, item);
        }
        return item;
    }

    boolean contains(String url) {
        return find(url) != null;
    }

    /**
     * the live stored item, so changes to it are kept; CacheItem.empty() when the url has none
     */
    CacheItem getItem(String url) {
        CacheItem item = find(url);
        return item != null ? item : CacheItem.empty();
    }

    CacheItem.CacheState getState(String url) {
        return getItem(url).state;
    }

    /**
     * true when the url's file is kept, or its download finished into a known path
     */
    boolean isCached(String url) {
        CacheItem item = find(url);
        return item != null && (item.keepOnDisk
                || item.state == CacheItem.CacheState.DOWNLOADED && item.filePath.length() > 0);
    }

    String getPath(String url) {
        return getItem(url).filePath;
    }

    void setPath(String url, String path) {
        itemFor(url).filePath = path != null ? path : "";
    }

    /**
     * a file in getDirectory() named after the url's last path segment, prefixed with the url's
     * hash so urls that end alike get files of their own
     */
    String createPath(String url) {
        String key = AudioItem.cacheKey(url);
        String name = key.substring(key.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(getDirectory(), Integer.toHexString(url.hashCode()) + "_" + name).getPath();
    }

    /**
     * the app's own directory on external storage, which needs no permission from Android 4.4
     * on; no Context reaches the map, so the path is built from the package name
     */
    String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.TalleLor.dangdutadella2019terlengkap/files/audio_cache").getPath();
    }

    void setKeep(String url, boolean keep) {
        itemFor(url).keepOnDisk = keep;
    }

    void setProgress(String url, int progress) {
        itemFor(url).progress = progress;
    }

    /**
     * stores the state; a change is passed on to statusListener
     */
    void setState(String url, CacheItem.CacheState state) {
        CacheItem item = itemFor(url);
        if (item.state != state) {
            item.state = state;
            if (statusListener != null) {
                statusListener.onStateChanged(url, state);
            }
        }
    }

    /**
     * takes over the other map's items; where both hold a url, the other map's item wins
     */
    void absorb(AudioCacheMap other) {
        if (other != null && other != this) {
            items.putAll(other.items);
        }
    }

    /**
     * writes the map to the app's file of that name; a failed write leaves the old file as it was
     */
    void save(Context context, String filename) throws IOException {
        AtomicFile file = new AtomicFile(context.getFileStreamPath(filename));
        FileOutputStream stream = file.startWrite();
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream));
            writeTo(out);
            out.flush();
            file.finishWrite(stream);
        } catch (IOException e) {
            file.failWrite(stream);
            throw e;
        }
    }

    /**
     * reads a map from the app's file of that name; a missing file throws FileNotFoundException
     */
    static AudioCacheMap load(Context context, String filename) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new AtomicFile(context.getFileStreamPath(filename)).openRead()))) {
            return readFrom(in);
        }
    }

    /**
     * writes the version, the item count, then each url with its item
     */
    private void writeTo(DataOutputStream out) throws IOException {
        Map<String, CacheItem> copy = new HashMap<>(items);
        out.writeInt(FORMAT_VERSION);
        out.writeInt(copy.size());
        for (Map.Entry<String, CacheItem> entry : copy.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.state.name());
            out.writeBoolean(item.keepOnDisk);
            out.writeUTF(item.filePath);
            out.writeInt(item.progress);
            out.writeInt(item.resumePosition);
        }
    }

    /**
     * reads what writeTo wrote; another version or an unknown state fails with IOException
     */
    private static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        if (in.readInt() != FORMAT_VERSION) {
            throw new IOException("Unknown audio cache format");
        }
        AudioCacheMap map = new AudioCacheMap(null);
        for (int count = in.readInt(); count > 0; count--) {
            String url = in.readUTF();
            CacheItem item = new CacheItem();
            try {
                item.state = CacheItem.CacheState.valueOf(in.readUTF());
            } catch (IllegalArgumentException e) {
                throw new IOException("Unknown cache state", e);
            }
            item.keepOnDisk = in.readBoolean();
            item.filePath = in.readUTF();
            item.progress = in.readInt();
            item.resumePosition = in.readInt();
            map.items.put(url, item);
        }
        return map;
    }
}
