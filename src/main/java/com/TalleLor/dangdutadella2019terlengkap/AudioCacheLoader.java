package com.TalleLor.dangdutadella2019terlengkap;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app's file named EXTRA_FILENAME into a map registered with
 * AudioCacheService.putCacheMap under that name, and reports LOADED, FILE_NOT_FOUND, ERROR or,
 * when the service was stopped during the read, CANCELLED. Each carries the file name and echoes
 * EXTRA_MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {
    public static final String BROADCAST_LOADED = "com.example.dangdutadella2019terlengkap.AudioCacheLoader.broadcast.LOADED";
    public static final String BROADCAST_FILE_NOT_FOUND = "com.example.dangdutadella2019terlengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    public static final String BROADCAST_CANCELLED = "com.example.dangdutadella2019terlengkap.AudioCacheLoader.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "com.example.dangdutadella2019terlengkap.AudioCacheLoader.broadcast.ERROR";

    private volatile boolean destroyed;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        Intent result = new Intent(BROADCAST_LOADED);
        try {
            AudioCacheMap map = AudioCacheMap.load(this, filename);
            // a map read after the service was stopped is dropped
            if (destroyed) {
                result.setAction(BROADCAST_CANCELLED);
            } else {
                AudioCacheService.putCacheMap(filename, map);
            }
        } catch (FileNotFoundException e) {
            result.setAction(BROADCAST_FILE_NOT_FOUND);
        } catch (IOException e) {
            result.setAction(BROADCAST_ERROR);
            result.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, e.getMessage());
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        result.putExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE,
                intent.getBooleanExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
