package com.TalleLor.dangdutadella2019terlengkap;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * IntentService: copies a track into the shared Ringtones, Notifications or Alarms folder,
 * registers it with the media store and makes it the default sound of its type. The screen hears
 * RINGTONE_SET or ERROR. The names are the ones Audio582631 uses.
 */
public class SetRingtoneService extends IntentService {
    static final String EXTRA_AUDIO_ITEM = "com.ExampleDev.dangdutadella2019terlengkap.SetRingtoneService.AUDIO_ITEM";
    /** the playlist folder assets live under; null or empty for the assets' root */
    static final String EXTRA_AUDIO_FOLDER = "com.ExampleDev.dangdutadella2019terlengkap.SetRingtoneService.AUDIO_FOLDER";
    /** RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM (1, 2, 4) */
    static final String EXTRA_RINGTONE_TYPE = "com.ExampleDev.dangdutadella2019terlengkap.SetRingtoneService.RINGTONE_TYPE";
    static final String ACTION_RINGTONE_SET = "com.ExampleDev.dangdutadella2019terlengkap.SetRingtoneService.RINGTONE_SET";
    static final String ACTION_ERROR = "com.ExampleDev.dangdutadella2019terlengkap.SetRingtoneService.ERROR";
    /** the offline cache file the screen shares with the cache service */
    private static final String CACHE_FILENAME = "audio_cache.dat";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        boolean set;
        try {
            set = setSound(item, folder, type);
        } catch (IOException | RuntimeException e) {
            // RuntimeException covers the media store's and the settings' refusals
            e.printStackTrace();
            set = false;
        }
        Intent result = new Intent(set ? ACTION_RINGTONE_SET : ACTION_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    /**
     * false for a missing item, a live stream or an unknown type; the copy keeps the track's file
     * name, e.g. "Ringtones/track1.wav"
     */
    private boolean setSound(AudioItem item, String folder, int type) throws IOException {
        String directory;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                directory = Environment.DIRECTORY_RINGTONES;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                directory = Environment.DIRECTORY_NOTIFICATIONS;
                break;
            case RingtoneManager.TYPE_ALARM:
                directory = Environment.DIRECTORY_ALARMS;
                break;
            default:
                return false;
        }
        if (item == null || item.url == null || item.source.isLive()) {
            return false;
        }
        String key = AudioItem.cacheKey(item.url);
        String name = key.substring(key.lastIndexOf('/') + 1);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, item.title != null && item.title.length() > 0 ? item.title : name);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
        if (mimeType != null) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        }
        if (item.artist != null) {
            values.put(MediaStore.Audio.AudioColumns.ARTIST, item.artist);
        }
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        ContentResolver resolver = getContentResolver();
        Uri uri;
        if (Build.VERSION.SDK_INT >= 29) {
            // from Android 10 the media store makes the file in the shared folder and refuses a
            // path of ours
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                copy(item, folder, out);
            } catch (IOException | RuntimeException e) {
                resolver.delete(uri, null, null);
                throw e;
            }
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            File file = new File(dir, name);
            try (OutputStream out = new FileOutputStream(file)) {
                copy(item, folder, out);
            } catch (IOException e) {
                file.delete();
                throw e;
            }
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        return true;
    }

    private void copy(AudioItem item, String folder, OutputStream out) throws IOException {
        try (InputStream in = open(item, folder)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * an asset under the playlist folder, e.g. "audio/a.mp3"; a remote file from the offline
     * cache when it holds it, else from its url
     */
    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.url : item.url);
        }
        AudioCacheMap cache = AudioCacheService.getCacheMap(CACHE_FILENAME);
        if (cache != null && cache.isCached(item.url)) {
            return new FileInputStream(cache.getPath(item.url));
        }
        URLConnection connection = new URL(item.url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection.getInputStream();
    }
}
