package com.TalleLor.dangdutadella2019terlengkap;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED marks EXTRA_KEY as downloaded at EXTRA_PATH in the stored cache file named
 * EXTRA_AUDIO_CACHE_FILENAME, for a download that finished after its cache stopped being the
 * current one. It reports SAVED or ERROR with all extras of the request, so KEY, PATH and the
 * autoplay extras go back to AudioCacheService.
 */
public class AudioCacheUpdater extends IntentService {
    public static final String ACTION_SET_DOWNLOADED = "com.example.dangdutadella2019terlengkap.AudioCacheUpdater.action.SET_DOWNLOADED";
    public static final String BROADCAST_SAVED = "com.example.dangdutadella2019terlengkap.AudioCacheUpdater.broadcast.SAVED";
    public static final String BROADCAST_ERROR = "com.example.dangdutadella2019terlengkap.AudioCacheUpdater.broadcast.ERROR";
    public static final String EXTRA_KEY = "com.example.dangdutadella2019terlengkap.extra.KEY";
    public static final String EXTRA_PATH = "com.example.dangdutadella2019terlengkap.extra.PATH";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // started with startForegroundService, like the saver
        startForeground(R.id.audio_cache_save_notification, AudioCacheSaver.savingNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
        String key = intent.getStringExtra(EXTRA_KEY);
        Intent result = new Intent(BROADCAST_SAVED);
        result.putExtras(intent);
        try {
            AudioCacheMap map;
            try {
                map = AudioCacheMap.load(this, filename);
            } catch (FileNotFoundException e) {
                // never saved yet: the download starts it
                map = new AudioCacheMap(null);
            }
            map.setPath(key, intent.getStringExtra(EXTRA_PATH));
            map.setKeep(key, true);
            map.setState(key, CacheItem.CacheState.DOWNLOADED);
            map.save(this, filename);
        } catch (IOException e) {
            result.setAction(BROADCAST_ERROR);
            result.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, e.getMessage());
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
