package com.TalleLor.dangdutadella2019terlengkap;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the map AudioCacheService registered under EXTRA_FILENAME to the app's file of that name
 * and reports SAVED or ERROR, each with the file name.
 */
public class AudioCacheSaver extends IntentService {
    public static final String BROADCAST_SAVED = "com.example.dangdutadella2019terlengkap.AudioCacheSaver.broadcast.SAVED";
    public static final String BROADCAST_ERROR = "com.example.dangdutadella2019terlengkap.AudioCacheSaver.broadcast.ERROR";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * the silent notification of a cache write; its channel is made by AudioCacheService, which
     * starts the writers
     */
    static Notification savingNotification(Context context) {
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.audio_manager_notification_channel))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setShowWhen(false)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // started with startForegroundService, so it must go to the foreground at once, before
        // the request waits in the queue
        startForeground(R.id.audio_cache_save_notification, savingNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        Intent result = new Intent(BROADCAST_SAVED);
        try {
            if (map == null) {
                throw new IOException("No audio cache named " + filename);
            }
            map.save(this, filename);
        } catch (IOException e) {
            result.setAction(BROADCAST_ERROR);
            result.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, e.getMessage());
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
