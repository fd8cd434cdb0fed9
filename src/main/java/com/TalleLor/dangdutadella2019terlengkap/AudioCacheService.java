package com.TalleLor.dangdutadella2019terlengkap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns the current AudioCacheMap and coordinates the FileDownloader, AudioCacheSaver,
 * AudioCacheLoader and AudioCacheUpdater services through local broadcasts. It re-announces their
 * results as its own ACTION_* broadcasts. All receivers and the public API run on the main thread,
 * so the plain fields below need no locking among themselves.
 */
public class AudioCacheService extends Service implements AudioCacheApi {
    public static final String ACTION_START = "com.example.dangdutadella2019terlengkap.AudioCache.action.START";
    public static final String ACTION_LOAD_CACHE = "com.example.dangdutadella2019terlengkap.AudioCache.action.LOAD_CACHE";
    public static final String ACTION_SAVE_CACHE = "com.example.dangdutadella2019terlengkap.AudioCache.action.SAVE_CACHE";
    public static final String ACTION_DELETE = "com.example.dangdutadella2019terlengkap.AudioCache.action.DELETE";
    public static final String ACTION_SET_ITEM = "com.example.dangdutadella2019terlengkap.AudioCache.action.SET_ITEM";
    public static final String ACTION_DOWNLOAD = "com.example.dangdutadella2019terlengkap.AudioCache.action.DOWNLOAD";
    // Intent extra data. Used by various actions.
    public static final String EXTRA_AUDIO_CACHE_FILENAME = "com.example.dangdutadella2019terlengkap.extra.AUDIO_CACHE_FILENAME";
    public static final String EXTRA_FILENAME = "com.example.dangdutadella2019terlengkap.extra.FILENAME";
    public static final String EXTRA_FROM_URI = "com.example.dangdutadella2019terlengkap.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.example.dangdutadella2019terlengkap.extra.TO_PATH";
    public static final String EXTRA_TIMESTAMP = "com.example.dangdutadella2019terlengkap.extra.TIMESTAMP";
    public static final String EXTRA_MERGE_AND_DELETE = "com.example.dangdutadella2019terlengkap.extra.MERGE_AND_DELETE";
    public static final String EXTRA_ONLY_IF_CHANGED = "com.example.dangdutadella2019terlengkap.extra.ONLY_IF_CHANGED";
    public static final String EXTRA_ERROR_MESSAGE = "com.example.dangdutadella2019terlengkap.extra.ERROR_MESSAGE";

    public static final String EXTRA_PROGRESS_BYTES = "com.example.dangdutadella2019terlengkap.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.example.dangdutadella2019terlengkap.extra.TOTAL_BYTES";

    public static final String EXTRA_OVERWRITE = "com.example.dangdutadella2019terlengkap.extra.OVERWRITE";
    public static final String EXTRA_AUTOPLAY = "com.example.dangdutadella2019terlengkap.extra.AUTOPLAY";
    public static final String EXTRA_AUTOPLAY_INTENT = "com.example.dangdutadella2019terlengkap.extra.AUTOPLAY_INTENT";

    // Outbound broadcast action names
    public static final String ACTION_LOADED = "com.example.dangdutadella2019terlengkap.AudioCache.broadcast.LOADED";
    public static final String ACTION_CANCELLED = "com.example.dangdutadella2019terlengkap.AudioCache.broadcast.CANCELLED";
    public static final String ACTION_SAVED = "com.example.dangdutadella2019terlengkap.AudioCache.broadcast.SAVED";

    public static final String ACTION_DOWNLOADING = "com.example.dangdutadella2019terlengkap.AudioCache.broadcast.DOWNLOADING";
    public static final String ACTION_DOWNLOADED = "com.example.dangdutadella2019terlengkap.AudioCache.broadcast.DOWNLOADED";
    public static final String ACTION_ALREADY_IN_CACHE = "com.example.dangdutadella2019terlengkap.AudioCache.broadcast.ALREADY_IN_CACHE";
    public static final String ACTION_DELETED = "com.example.dangdutadella2019terlengkap.AudioCache.broadcast.DELETED";
    public static final String ACTION_STATUS_CHANGE = "com.example.dangdutadella2019terlengkap.AudioCache.broadcast.STATUS_CHANGE";
    public static final String ACTION_ERROR = "com.example.dangdutadella2019terlengkap.AudioCache.broadcast.ERROR";

    public static final String EXTRA_STATUS = "com.example.dangdutadella2019terlengkap.extra.STATUS";
    public static final String EXTRA_FILE = "com.example.dangdutadella2019terlengkap.extra.FILE";
    String currentFilename = "";

    AudioCacheMap cacheMap;
    /**
     * Created on the first putCacheMap and null until then, so every reader checks for null. The
     * saver is handed only a filename, so a map must be registered here under that name before the
     * saver starts.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private AudioCacheApi.AudioCacheListener listener;
    LocalBroadcastManager broadcastManager;
    private String savingFilename;
    private String loadingFilename;
    /**
     * A cache name to load once the running save ends; "" means nothing is queued.
     */
    private String queuedFilename = "";
    /**
     * Compared with lastSaveTime by isChanged(). Both start at 0, so a fresh service counts as
     * unchanged until the first state change.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    /**
     * When the running save started; SAVED makes it lastSaveTime, so changes made while the saver
     * writes still count as unsaved.
     */
    private long saveStartTime;

    // Notification members
    private NotificationCompat.Builder notificationBuilder;

    private NotificationManager notificationManager;

    // Number of downloads holding the foreground notification
    private int activeDownloads;

    // Pending download tracking
    private Set<String> pendingUrls;

    /**
     * Turns the map's delete results into DELETED or ERROR broadcasts; a failed delete carries a
     * message naming the path.
     */
    private AudioCacheMap.MapDeleteListener deleteListener = new AudioCacheMap.MapDeleteListener() {
        @Override
        public final void onDelete(String fromUri, String toPath, boolean deleted) {
            if(deleted) {
                broadcastDeleted(fromUri, toPath);
            } else {
                broadcastErrorFor(fromUri, getString(R.string.unable_to_delete_file, toPath));
            }
        }
    };

    /**
     * Every state change stamps lastChangeTime, which makes isChanged() true, so the next
     * saveIfChanged() writes the cache. It then re-broadcasts the change and forwards it to the
     * bound listener, if any.
     */
    private AudioCacheListener statusListener = new AudioCacheListener() {
        @Override
        public void onStateChanged(String url, CacheItem.CacheState state) {
            lastChangeTime = System.currentTimeMillis();

            Intent result = new Intent();
            result.setAction(ACTION_STATUS_CHANGE);
            result.addCategory(Intent.CATEGORY_DEFAULT);
            result.putExtra(EXTRA_STATUS, state.name());
            result.putExtra(EXTRA_FILE, url);
            broadcastManager.sendBroadcast(result);

            if(listener != null) {
                listener.onStateChanged(url, state);
            }
        }
    };

    /**
     * Creating the map here means cacheMap is non-null before onCreate. It gets no statusListener
     * until onCreate, because that listener needs broadcastManager.
     */
    public AudioCacheService() {
        super();
        cacheMap = new AudioCacheMap(deleteListener);
    }

    /**
     * Static access to keep map for a file name
     *
     * @param filename the file name to use
     * @param map the map to put for the file name
     */
    public static void putCacheMap(String filename, AudioCacheMap map) {
        // Null or empty names are ignored; a null map removes the entry for that name.
        if(filename != null && filename.length() > 0) {
            if(cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if(cacheMaps != null) {
                if(map != null) {
                    cacheMaps.put(filename, map);
                } else {
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Static access to keep map for a file name
     *
     * @param filename the file name to get
     * @return the map for the requested file name
     */
    public static AudioCacheMap getCacheMap(String filename) {
        // Returns null for a null or empty name, or when nothing was ever put.
        AudioCacheMap map = null;
        if(filename != null && filename.length() > 0) {
            if(cacheMaps != null) {
                map = cacheMaps.get(filename);
            }
        }
        return map;
    }

    /**
     * Static access to notfound flag for a file name
     *
     * @param context the context
     * @param filename the file name to mark
     */
    private static void markNotFound(Context context, String filename) {
        // Stored as "notfound_<filename>" in the private "AudioCacheService" preferences. apply()
        // writes in the background. Nothing in this class clears the flag once it is set.
        if(filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Static access to notfound flag for a file name
     *
     * @param context the context
     * @param filename the file name to check
     * @return true if the file name was marked as not found
     */
    static boolean isMarkedNotFound(Context context, String filename) {
        boolean isNotFound = false;
        // The name must be non-null, since length() is called on it directly; an empty name always
        // reads as not found.
        if(filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                isNotFound = prefs.getBoolean("notfound_" + filename, false);
            }
        }
        return isNotFound;
    }

    /**
     * If the cache has changed since the last save, start saving it.
     */
    private void saveIfChanged() {
        // Does nothing unless a state change happened after the last confirmed save.
        if(isChanged()) {
            startSaving(currentFilename, cacheMap);
        }
    }

    /**
     * Return true if the cache has changed since the last save.
     */
    private boolean isChanged() {
        // Strictly greater, so a change stamped in the same millisecond as the save counts as
        // saved (1000 > 1000 is false). lastSaveTime is the start of the last save that SAVED
        // confirmed.
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Start saving the cache in the {@link AudioCacheSaver} service.
     *
     * @param filename
     *            a string to identify what is being saved
     * @param map
     *            the AudioCacheMap to use
     */
    private void startSaving(String filename, AudioCacheMap map) {
        // Only one saving name is tracked. A second request for the same name is dropped until
        // SAVED, CANCELLED or ERROR clears savingFilename. A save for another name replaces
        // savingFilename, so results for the first name are then ignored.
        if (filename != null && filename.length() > 0 && map != null && !filename.equals(savingFilename)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // Must come before the saver starts, because only the filename travels in the intent.
            putCacheMap(filename, map);
            intent.putExtra(EXTRA_FILENAME, filename);
            savingFilename = filename;
            saveStartTime = System.currentTimeMillis();
            // On Android 8 and later, a service started this way is expected to call
            // startForeground shortly after it starts.
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Start loading the named cache in the {@link AudioCacheLoader} service
     * unless it is already being loaded.
     *
     * @param filename a string to identify what is being loaded
     */
    final void loadCache(String filename) {
        if (filename != null && filename.length() > 0) {
            // A repeat load of the name already loading is ignored until a loader broadcast clears
            // loadingFilename.
            if(!filename.equals(loadingFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra(EXTRA_FILENAME, filename);
                loadingFilename = filename;
                startService(intent);
                // Starting this load satisfies a queued request for the same name, so the queue is
                // emptied.
                if (filename.equals(queuedFilename)) {
                    queuedFilename = "";
                }
            }
        }
    }

    /**
     * Mark the cache as active
     *
     * @param filename a string to identify what is being loaded
     * @param clear    true to copy the previously used map into the found map
     */
    final void setCurrent(String filename, boolean clear) {
        // Find the cache map for the requested filename and start listening to it. If there was a different map in use then copy it into the new map.
        AudioCacheMap map = getCacheMap(filename);
        // Registers an empty map first and then starts loading into that name. LOADED for this
        // name later calls setCurrent again with clear=true.
        if (map == null) {
            // There is no map for this name so create one
            cacheMap = new AudioCacheMap(deleteListener);
            cacheMap.statusListener = statusListener;
            putCacheMap(filename, cacheMap);

            // Start loading existing map
            loadCache(filename);
        } else {
            // Use the matching map
            map.deleteListener = deleteListener;
            map.statusListener = statusListener;
            // The identity check stops a map from absorbing itself. This happens when LOADED
            // arrives for the same map that was registered above.
            if (clear && cacheMap != null && map != cacheMap) {
                map.absorb(cacheMap);
            }
            cacheMap = map;
        }
        currentFilename = filename;
    }

    /**
     * Merge the current cache into the map loaded for the given filename,
     * make that map the current one and delete the loaded file.
     *
     * @param filename a string to identify what is being merged
     * @return true if the map matching the filename was found
     */
    private boolean mergeAndDelete(String filename) {
        boolean result = false;
        // Merging the current name into itself is refused and returns false.
        if(filename != null && filename.length() > 0 && !filename.equals(currentFilename)) {
            // Get the incoming map
            AudioCacheMap map = getCacheMap(filename);
            if(map != null) {
                result = true; // Will delete the file below

                // Copy our items into the incoming map so they aren't lost
                if(map != null) {
                    map.deleteListener = deleteListener;
                    map.statusListener = statusListener;
                    if(map != cacheMap && cacheMap != null) {
                        map.absorb(cacheMap);
                    }
                    cacheMap = map;
                    // Stored under the current name, so later saves of currentFilename write the
                    // merged items.
                    putCacheMap(currentFilename, cacheMap);
                }

                // Remove incoming file
                File source = getFileStreamPath(filename);
                final String path = source.getAbsolutePath();
                if(source.exists()) {
                    FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                        @Override
                        public void onFinished(boolean deleted) {
                            // Nothing to do once the file is gone
                        }
                    });
                    deleteTask.execute(path);
                }

                // Remember that the file no longer exists
                markNotFound(this, filename);

                // Remove the static map from memory
                if(filename != null && filename.length() > 0) {
                    if(cacheMaps != null) {
                        // Only the incoming name is dropped; the current name still maps to the
                        // merged map.
                        cacheMaps.remove(filename);
                    }
                }
            }
        }
        return result;
    }

    /**
     * This class listens for file download state changes
     *
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String audioCacheFilename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
            // True when the download was started for the cache that is current now. For downloads
            // started against another cache file, only URLs the current map already holds are
            // tracked.
            boolean isCurrent = audioCacheFilename != null && audioCacheFilename.equals(currentFilename);

            if ("com.example.dangdutadella2019terlengkap.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0) {
                    if(isCurrent || cacheMap.contains(fromUri)) {
                        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);

                        cacheMap.setState(fromUri, CacheItem.CacheState.DOWNLOADING);
                        // Recording the URL as pending means a later DOWNLOADED, CANCELLED or
                        // ERROR for it releases a tracker count.
                        addPending(fromUri);

                        broadcastDownloading(fromUri, toPath);
                    }
                }
            }

            if ("com.example.dangdutadella2019terlengkap.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0) {
                    boolean releaseTracker = false;
                    if(isCurrent || cacheMap.contains(fromUri)) {
                        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);

                        cacheMap.setKeep(fromUri, true);
                        cacheMap.setState(fromUri, CacheItem.CacheState.DOWNLOADED);

                        // Autoplay the download?
                        boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                        if(autoplay) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                            if (autoplayIntent != null) {
                                try {
                                    // A cancelled PendingIntent is ignored; the download still
                                    // counts as finished.
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException ex) {
                                }
                            }
                        }

                        // Only release the tracker if we requested the download
                        releaseTracker = isCurrent || isPending(fromUri);

                        // The URL is removed only after releaseTracker has been read. Removing it
                        // first would make isPending false, and the tracker would never be
                        // released.
                        if(pendingUrls != null) {
                            pendingUrls.remove(fromUri);
                            if(pendingUrls.isEmpty()) {
                                // Reset to null when empty; isPending treats null as "nothing
                                // pending" and addPending recreates the set.
                                pendingUrls = null;
                            }
                        }

                        broadcastDownloaded(fromUri, toPath);

                        if(releaseTracker) {
                            activeDownloads--;
                            // Clamped at zero so extra finish broadcasts cannot make the count
                            // negative. The last release saves a changed cache and removes the
                            // foreground notification.
                            if(activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // A download that belongs to another cache file is written into that stored
                    // file by the updater. This also runs when the URL was handled above. All
                    // extras of the download broadcast are copied, including the autoplay ones.
                    if (!isCurrent) {
                        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                        // Send an update command to the updater
                        if (audioCacheFilename != null && !audioCacheFilename.isEmpty() && fromUri != null &&
                                !fromUri.isEmpty() && toPath != null && !toPath.isEmpty()) {
                            Intent updateIntent = new Intent("com.example.dangdutadella2019terlengkap.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null, getApplicationContext(), AudioCacheUpdater.class);
                            if(intent != null) {
                                updateIntent.putExtras(intent.getExtras());
                            }
                            updateIntent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, audioCacheFilename);
                            updateIntent.putExtra("com.example.dangdutadella2019terlengkap.extra.KEY", fromUri);
                            updateIntent.putExtra("com.example.dangdutadella2019terlengkap.extra.PATH", toPath);
                            ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                        }
                    }
                }
            }

            if ("com.example.dangdutadella2019terlengkap.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0) {
                    if(isCurrent || cacheMap.contains(fromUri)) {
                        // Both values default to 0 when missing; setProgress(0, 0, false) shows no
                        // progress bar. The int casts wrap for files over Integer.MAX_VALUE bytes
                        // (about 2 GiB).
                        long bytesReceived = intent
                                .getLongExtra(EXTRA_PROGRESS_BYTES, 0);
                        long totalBytes = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0);
                        String toPath = intent.getStringExtra(EXTRA_TO_PATH);

                        String filename = "";
                        if(toPath != null) {
                            filename = fileNameOf(toPath);
                        }

                        // Update notification
                        Notification notification = buildNotification().setContentText(filename).setProgress((int) totalBytes, (int) bytesReceived, false).build();
                        // Uses the same id as startForeground, so this updates the foreground
                        // notification in place.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }

            if ("com.example.dangdutadella2019terlengkap.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0) {
                    if(isCurrent || cacheMap.contains(fromUri)) {
                        cacheMap.setState(fromUri, CacheItem.CacheState.CANCELLED);

                        // Only release the tracker if we requested the download
                        if(isCurrent || isPending(fromUri)) {
                            if (pendingUrls != null) {
                                pendingUrls.remove(fromUri);
                                if (pendingUrls.isEmpty()) {
                                    pendingUrls = null;
                                }
                            }
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }

            if("com.example.dangdutadella2019terlengkap.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0) {
                    if(isCurrent || cacheMap.contains(fromUri)) {
                        cacheMap.setState(fromUri, CacheItem.CacheState.ERROR);

                        String errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                        if(errorMessage != null && errorMessage.length() > 0) {
                                broadcastErrorFor(fromUri, errorMessage);
                        } else {
                            broadcastError();
                        }

                        // Only release the tracker if we requested the download
                        if(isCurrent || isPending(fromUri)) {
                            if (pendingUrls != null) {
                                pendingUrls.remove(fromUri);
                                if (pendingUrls.isEmpty()) {
                                    pendingUrls = null;
                                }
                            }
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * This class listens for file save state changes
     *
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.example.dangdutadella2019terlengkap.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String loaderFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Results for any name other than the one being saved are ignored.
                if (loaderFilename != null && loaderFilename.equals(savingFilename)) {
                    // Marks everything changed before this save started as saved; see isChanged().
                    lastSaveTime = saveStartTime;
                    broadcastSaved(loaderFilename);
                    savingFilename = "";
                    // If there's a load queued, start it
                    if(queuedFilename != null && queuedFilename.length() > 0) {
                        // A queued load runs once the save ends, whether it saved, was cancelled
                        // or failed.
                        loadCache(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }

            if ("com.example.dangdutadella2019terlengkap.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String loaderFilename = intent.getStringExtra(EXTRA_FILENAME);
                if (loaderFilename != null && loaderFilename.equals(savingFilename)) {
                    broadcastCancelled(loaderFilename);
                    savingFilename = "";
                    // If there's a load queued, start it
                    if(queuedFilename != null && queuedFilename.length() > 0) {
                        loadCache(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }

            if ("com.example.dangdutadella2019terlengkap.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String loaderFilename = intent.getStringExtra(EXTRA_FILENAME);
                if (loaderFilename != null && loaderFilename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";
                    if(queuedFilename != null && queuedFilename.length() > 0) {
                        loadCache(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
        }
    }

    /**
     * This class listens for file load state changes
     *
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.example.dangdutadella2019terlengkap.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String loaderFilename = intent.getStringExtra(EXTRA_FILENAME);
                if (loaderFilename != null && loaderFilename.length() > 0) {
                    // Merge into the current cache?
                    boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                    // In a merge load, the loaded file absorbs the current cache and is then
                    // deleted. LOADED is broadcast only when the merge took place.
                    if(mergeAndDelete) {
                        boolean merged = mergeAndDelete(loaderFilename);
                        if(merged) {
                            // Marks the merged result as changed so the next save writes it under
                            // the current name.
                            lastChangeTime = System.currentTimeMillis();

                            broadcastLoaded(loaderFilename);
                        }
                    } else {
                        // Set the loaded map to be the new current map
                        if (loaderFilename.equals(currentFilename)) {
                            // clear=true keeps items added while the load was running by absorbing
                            // them into the loaded map.
                            setCurrent(loaderFilename, true);

                            if (loaderFilename.equals(queuedFilename)) {
                                queuedFilename = "";
                            }
                            // Stamped as changed so the absorbed items get saved.
                            lastChangeTime = System.currentTimeMillis();

                            broadcastLoaded(loaderFilename);
                            loadingFilename = "";
                        }
                    }
                }
            }

            if ("com.example.dangdutadella2019terlengkap.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String loaderFilename = intent.getStringExtra(EXTRA_FILENAME);
                if (loaderFilename != null && loaderFilename.equals(loadingFilename)) {
                    broadcastCancelled(loaderFilename);
                    loadingFilename = "";
                }
            }

            if ("com.example.dangdutadella2019terlengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String loaderFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Merge into the current cache?
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                if(mergeAndDelete) {
                    // We don't broadcast error events for this case - just remember this filename is not found
                    markNotFound(AudioCacheService.this, loaderFilename);
                } else if (loaderFilename != null && loaderFilename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }

            if ("com.example.dangdutadella2019terlengkap.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String loaderFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Merge into the current cache?
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);
                // Errors from merge loads are dropped without a broadcast.
                if(!mergeAndDelete && loaderFilename != null && loaderFilename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }

    /**
     * This class listens for file updater state changes
     *
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.example.dangdutadella2019terlengkap.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String fromUri = intent.getStringExtra("com.example.dangdutadella2019terlengkap.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    final String toPath = intent.getStringExtra("com.example.dangdutadella2019terlengkap.extra.PATH");

                    // Autoplay the download?
                    boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                    if(autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException ex) {
                            }
                        }
                    }

                    // Releases a tracker count only for URLs still pending here. DOWNLOADED is
                    // broadcast either way.
                    if(isPending(fromUri)) {
                        if (pendingUrls != null) {
                            pendingUrls.remove(fromUri);
                            if (pendingUrls.isEmpty()) {
                                pendingUrls = null;
                            }
                        }

                        broadcastDownloaded(fromUri, toPath);

                        // Same release rule as in FileDownloaderReceiver: clamp at zero, then save
                        // and leave the foreground on the last release.
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(fromUri, toPath);
                    }
                }
            }

            if ("com.example.dangdutadella2019terlengkap.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.example.dangdutadella2019terlengkap.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    if(isPending(fromUri)) {
                        if (pendingUrls != null) {
                            pendingUrls.remove(fromUri);
                            if (pendingUrls.isEmpty()) {
                                pendingUrls = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }

            if("com.example.dangdutadella2019terlengkap.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.example.dangdutadella2019terlengkap.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    if(isPending(fromUri)) {
                        if (pendingUrls != null) {
                            pendingUrls.remove(fromUri);
                            if (pendingUrls.isEmpty()) {
                                pendingUrls = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Save the cache in the {@link AudioCacheSaver} service.
     *
     */
    final void saveCache(String filename) {
        startSaving(filename, cacheMap);
    }

    /**
     * Broadcast that there is an error
     */
    final void broadcastError() {
        // EXTRA_FILE is set to "" so receivers reading it get an empty string rather than null.
        Intent result = new Intent();
        result.setAction(ACTION_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FILE, "");

        broadcastManager.sendBroadcast(result);
    }

    /**
     * Broadcast that there is an error for a filename
     */
    final void broadcastErrorFor(String file) {
        Intent result = new Intent();
        result.setAction(ACTION_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FILE, file);

        broadcastManager.sendBroadcast(result);
    }

    /**
     * Broadcast that there is an error for a filename
     */
    final void broadcastErrorFor(String file, String message) {
        Intent result = new Intent();
        result.setAction(ACTION_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_ERROR_MESSAGE, message);
        result.putExtra(EXTRA_FILE, file);

        broadcastManager.sendBroadcast(result);
    }

    /**
     * Broadcast that the download has started
     *
     * @param fromUri the source URI
     * @param toPath  the destination path
     */
    final void broadcastDownloading(String fromUri, String toPath) {
        Intent result = new Intent();
        result.setAction(ACTION_DOWNLOADING);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FROM_URI, fromUri);
        result.putExtra(EXTRA_TO_PATH, toPath);

        broadcastManager.sendBroadcast(result);
    }

    /**
     * Broadcast that the download is complete
     *
     * @param fromUri the source URI
     * @param toPath  the destination path
     */
    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent result = new Intent();
        result.setAction(ACTION_DOWNLOADED);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FROM_URI, fromUri);
        result.putExtra(EXTRA_TO_PATH, toPath);

        broadcastManager.sendBroadcast(result);
    }

    /**
     * Broadcast that the requested file was already in cache
     *
     * @param fromUri the source URI
     * @param toPath  the destination path
     */
    final void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent result = new Intent();
        result.setAction(ACTION_ALREADY_IN_CACHE);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FROM_URI, fromUri);
        result.putExtra(EXTRA_TO_PATH, toPath);

        broadcastManager.sendBroadcast(result);
    }

    /**
     * Broadcast that the file was deleted
     *
     * @param fromUri the source URI
     * @param toPath  the destination path
     */
    final void broadcastDeleted(String fromUri, String toPath) {
        Intent result = new Intent();
        result.setAction(ACTION_DELETED);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FROM_URI, fromUri);
        result.putExtra(EXTRA_TO_PATH, toPath);

        broadcastManager.sendBroadcast(result);
    }

    /**
     * Broadcast that the cache was loaded
     *
     * @param filename a string to identify what was loaded
     */
    final void broadcastLoaded(String filename) {
        Intent result = new Intent();
        result.setAction(ACTION_LOADED);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(result);
    }

    /**
     * Broadcast that the cache was saved
     *
     * @param filename a string to identify what was saved
     */
    final void broadcastSaved(String filename) {
        Intent result = new Intent();
        result.setAction(ACTION_SAVED);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(result);
    }

    /**
     * Broadcast that a load or save operation was cancelled
     *
     * @param filename a string to identify what was cancelled
     */
    final void broadcastCancelled(String filename) {
        Intent result = new Intent();
        result.setAction(ACTION_CANCELLED);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(result);
    }

    public final boolean has(String url) {
        // cacheMap is null after onDestroy, so each accessor falls back to false,
        // CacheItem.empty() or "".
        return cacheMap != null && cacheMap.contains(url);
    }

    public final CacheItem getItem(String url) {
        if(cacheMap != null) {
            return cacheMap.getItem(url);
        }
        return CacheItem.empty();
    }

    public final String getPath(String url) {
        if(cacheMap != null) {
            return cacheMap.getPath(url);
        }
        return "";
    }

    public final boolean isCached(String url) {
        return cacheMap != null && cacheMap.isCached(url);
    }

    public final boolean delete(final String url) {
        // Remove the file and the cache item if the file is finished and deleted OK
        boolean result = false;
        // Nothing is deleted while NetworkChecker reports no network, and false is returned.
        if(cacheMap != null && url != null && url.length() > 0 && NetworkChecker.isAvailable()) {
            if(cacheMap.isCached(url)) {
                // Returns true as soon as the item is cached, before the asynchronous delete
                // finishes; a failure is reported only by an ERROR broadcast. A cached item with
                // an empty path also returns true without any change.
                result = true;
                final String path = cacheMap.getPath(url);
                if(path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                            @Override
                            public void onFinished(boolean deleted) {
                                // Runs after the background delete. The item goes back to READY
                                // and unkept, as in the branch where the file is already missing.
                                if (deleted) {
                                    cacheMap.setKeep(url, false);
                                    cacheMap.setState(url, CacheItem.CacheState.READY);
                                    broadcastDeleted(url, path);
                                } else {
                                    broadcastErrorFor(url, getString(R.string.unable_to_delete_file, path));
                                }
                            }
                        });
                        deleteTask.execute(path);
                    } else {
                        // The file doesn't exist so just reset the cache item
                        cacheMap.setKeep(url, false);
                        cacheMap.setState(url, CacheItem.CacheState.READY);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Add this URL to the download queue without overwriting and without autoplay.
     *
     * @param url a string to identify what is being downloaded
     * @return true if the file will be downloaded
     */
    @Override
    public final boolean download(String url) {
        return download(url, false, false, null);
    }

    /**
     * Add this URL to the download queue
     *
     * @param url       a string to identify what is being downloaded
     * @param overwrite true to download again even if the URL is already cached
     * @param autoplay  true to autoplay or false to just cache
     * @param intent    the intent to send when an autoplay download is done
     * @return true if the download is pending or queued, or the file is already in cache
     */
    @Override
    public final boolean download(String url, boolean overwrite, boolean autoplay, PendingIntent intent) {
        boolean result = false;

        // A pending URL returns true without taking another tracker count.
        if(isPending(url)) {
            // Already pending
            result = true;
        } else {
            // Show the notification
            Notification notification = buildNotification().setContentText("").build();

            // Acquire tracker and start downloading service to foreground
            activeDownloads++;
            startForeground(R.id.audio_download_notification, notification);

            // Download the URL?
            if (cacheMap != null) {
                if (url != null && url.length() > 0) {
                    // A cached item whose file has disappeared falls through and is downloaded
                    // again.
                    if (!overwrite && cacheMap.isCached(url)) {
                        // Broadcast event that it's already in cache if the file is still there
                        String path = cacheMap.getPath(url);
                        File file = new File(path);
                        if (file.exists()) {
                            cacheMap.setState(url, CacheItem.CacheState.READY);
                            broadcastAlreadyInCache(url, path);
                            result = true;
                        }
                    }
                    // With no network, nothing is queued and false is returned, unless the file
                    // was found in cache above.
                    if (!result && NetworkChecker.isAvailable()) {
                        cacheMap.setState(url, CacheItem.CacheState.QUEUED);

                        // Start the download service
                        File dir = new File(cacheMap.getDirectory());
                        // The result of mkdirs() is ignored; the directory may already exist.
                        dir.mkdirs();

                        String path = cacheMap.createPath(url);
                        // Stored before building the intent, so getPath() below returns the new
                        // path.
                        cacheMap.setPath(url, path);

                        Intent download = new Intent(this, FileDownloader.class);
                        download.putExtra(EXTRA_FROM_URI, url);
                        download.putExtra(EXTRA_TO_PATH, cacheMap.getPath(url));
                        download.putExtra("com.example.dangdutadella2019terlengkap.extra.ACCEPT_HEADER", "audio/*");

                        download.putExtra(EXTRA_AUTOPLAY, autoplay);
                        // Records which cache file started the download. The receiver compares it
                        // with currentFilename to decide whether the result belongs to the current
                        // cache or must go to the updater.
                        download.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFilename);
                        download.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                        if (intent != null) {
                            download.putExtra(AudioCacheService.EXTRA_AUTOPLAY_INTENT, intent);
                        }

                        download.putExtra(EXTRA_OVERWRITE, false);

                        // Reject HTML responses
                        ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                        unacceptableMimeTypes.add("text/html");
                        download.putStringArrayListExtra("com.example.dangdutadella2019terlengkap.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

                        startService(download);
                        addPending(url);

                        result = true;
                    }
                }
            }
            // Nothing was queued (already in cache, no network or no url), so the tracker taken
            // above is released as a finished download would release it.
            if (!isPending(url)) {
                activeDownloads--;
                if (activeDownloads <= 0) {
                    activeDownloads = 0;
                    saveIfChanged();
                    stopForeground(true);
                }
            }
        }
        return result;
    }

    @Override
    public final void setKeep(String url, boolean keep) {
        if(cacheMap != null) {
            cacheMap.setKeep(url, keep);
        }
    }

    @Override
    public final void setProgress(String url, int progress) {
        if(cacheMap != null) {
            cacheMap.setProgress(url, progress);
        }
    }

    @Override
    public final void setState(String url, CacheItem.CacheState state) {
        if(cacheMap != null) {
            cacheMap.setState(url, state);
        }
    }

    /**
     * Full path of a cache file: a relative path lies in the cache directory.
     */
    final String getCacheFilePath(String path) {
        if (cacheMap == null || new File(path).isAbsolute()) {
            return path;
        }
        return new File(cacheMap.getDirectory(), path).getPath();
    }

    /**
     * Stores where playback of a cached url resumes; the next save writes it with the cache.
     */
    final void setResumePosition(String url, int position) {
        if (cacheMap != null && cacheMap.contains(url)) {
            cacheMap.getItem(url).resumePosition = position;
            lastChangeTime = System.currentTimeMillis();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning true from onUnbind means later clients get onRebind.
        return new ServiceBinder<AudioCacheApi>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Acquire the broadcast manager so we only receive local broadcasts
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Acquire the notification manager
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id "audio_cache" must match the channel used in buildNotification(). Low
            // importance keeps the download notification silent.
            NotificationChannel channel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Create a default cache map if we don't have any
        if(cacheMap == null || cacheMap == AudioCacheMap.EMPTY_MAP) {
            cacheMap = new AudioCacheMap(deleteListener);
        }
        // Attached only here, because statusListener sends through broadcastManager, which is set
        // at the start of onCreate.
        cacheMap.statusListener = statusListener;

        // Start listening to download status broadcasts
        if (downloaderReceiver == null) {
            IntentFilter downloaderIntentFilter = new IntentFilter(
                    "com.example.dangdutadella2019terlengkap.FileDownloader.broadcast.DOWNLOADED");
            downloaderIntentFilter.addAction("com.example.dangdutadella2019terlengkap.FileDownloader.broadcast.DOWNLOADING");
            downloaderIntentFilter.addAction("com.example.dangdutadella2019terlengkap.FileDownloader.broadcast.PROGRESS");
            downloaderIntentFilter.addAction("com.example.dangdutadella2019terlengkap.FileDownloader.broadcast.CANCELLED");
            downloaderIntentFilter.addAction("com.example.dangdutadella2019terlengkap.FileDownloader.broadcast.ERROR");
            downloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, downloaderIntentFilter);
            }
        }

        // Start listening to save status broadcasts
        if (saverReceiver == null) {
            IntentFilter saverIntentFilter = new IntentFilter("com.example.dangdutadella2019terlengkap.AudioCacheSaver.broadcast.SAVED");
            saverIntentFilter.addAction("com.example.dangdutadella2019terlengkap.AudioCacheSaver.broadcast.CANCELLED");
            saverIntentFilter.addAction("com.example.dangdutadella2019terlengkap.AudioCacheSaver.broadcast.ERROR");
            saverIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, saverIntentFilter);
                // Results of any save started before this registration will not match, since the
                // tracked name starts empty.
                savingFilename = "";
            }
        }

        // Start listening to load status broadcasts
        if (loaderReceiver == null) {
            IntentFilter loaderIntentFilter = new IntentFilter("com.example.dangdutadella2019terlengkap.AudioCacheLoader.broadcast.LOADED");
            loaderIntentFilter.addAction("com.example.dangdutadella2019terlengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderIntentFilter.addAction("com.example.dangdutadella2019terlengkap.AudioCacheLoader.broadcast.CANCELLED");
            loaderIntentFilter.addAction("com.example.dangdutadella2019terlengkap.AudioCacheLoader.broadcast.ERROR");
            loaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, loaderIntentFilter);
                loadingFilename = "";
            }
        }

        // Start listening to update status broadcasts
        if (updaterReceiver == null) {
            IntentFilter updaterIntentFilter = new IntentFilter("com.example.dangdutadella2019terlengkap.AudioCacheUpdater.broadcast.SAVED");
            updaterIntentFilter.addAction("com.example.dangdutadella2019terlengkap.AudioCacheUpdater.broadcast.CANCELLED");
            updaterIntentFilter.addAction("com.example.dangdutadella2019terlengkap.AudioCacheUpdater.broadcast.ERROR");
            updaterIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, updaterIntentFilter);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // If the cache has changed since the last save, save it
        saveIfChanged();

        // Null members
        if(cacheMap != null) {
            // The map may outlive the service in the static cacheMaps, so the listeners are
            // detached before the reference is dropped.
            cacheMap.deleteListener = null;
            cacheMap.statusListener = null;
        }
        cacheMap = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is expected to be non-null. With START_NOT_STICKY, the system does not
        // restart the service with a null intent after killing it.
        final String action = intent.getAction();
        if (action.equals(ACTION_START)) {
            // Starting the service is all this action does
        } else if (action.equals(ACTION_SAVE_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if(filename == null || filename.length() == 0) {
                // An empty name falls back to the current cache. If both are empty, startSaving
                // ignores the request.
                if (currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                }
            }
            boolean changedOnly = intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);
            // With ONLY_IF_CHANGED, the save runs only when isChanged() is true.
            if (!changedOnly || isChanged()) {
                saveCache(filename);
            }
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if(filename == null || filename.length() == 0) {
                if (currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                }
            }
            loadCache(filename);
        } else if (action.equals(ACTION_SET_ITEM)) {
            // Nothing is done for this action
        } else if (action.equals(ACTION_DOWNLOAD)) {
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            download(fromUri, intent.getBooleanExtra(EXTRA_OVERWRITE, false), intent.getBooleanExtra(EXTRA_AUTOPLAY, false), (PendingIntent) intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT));
        } else if (action.equals(ACTION_DELETE)) {
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            delete(fromUri);
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true; // Have onRebind called for later clients
    }

    /**
     * Build the notification
     * @return the notification builder
     */
    private NotificationCompat.Builder buildNotification() {
        // The builder is created once and shared. Text and progress set on it carry over into
        // later builds until they are set again.
        if(notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }



    /**
     * Return the name of the file from a path
     *
     * @param path the file path
     * @return the file name
     */
    private static String fileNameOf(String path) {
        String filename = path;
        if(filename == null) {
            return "";
        }

        // Remove up to last /
        int pos = filename.lastIndexOf('/');
        // A backslash is tried only when there is no forward slash. "/music/song.mp3" gives
        // "song.mp3", and "a/b\c.mp3" gives "b\c.mp3".
        if(pos < 0) {
            // Forward slash not found so try backslash
            pos = filename.lastIndexOf('\\');
        }
        if(pos >= 0) {
            filename = filename.substring(pos + 1);
        }
        return filename;
    }

    /**
     * Return true if this URI download is still pending
     *
     * @param fromUri the URL
     * @return true if pending
     */
    final boolean isPending(String fromUri) {
        // Null-safe for both the set and the URL.
        return pendingUrls != null && fromUri != null && pendingUrls.contains(fromUri);
    }

    /**
     * Mark this URI download as pending
     *
     * @param fromUri the URL
     */
    private void addPending(String fromUri) {
        if(pendingUrls == null) {
            // The set holds each URL once, so adding a URL twice leaves a single entry.
            pendingUrls = new ArraySet<>();
        }
        pendingUrls.add(fromUri);
    }

}
