package com.TalleLor.dangdutadella2019terlengkap;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads EXTRA_FROM_URI to EXTRA_TO_PATH with an HTTP GET, one request at a time on the worker
 * thread, and reports DOWNLOADING, PROGRESS and then DOWNLOADED, CANCELLED or ERROR as local
 * broadcasts. Each broadcast carries all extras of the request, so AudioCacheService gets back the
 * cache file name and the autoplay extras it sent. CANCEL is handled in onStartCommand, on the
 * main thread, since the worker is busy with the download it stops.
 */
public class FileDownloader extends IntentService {
    public static final String ACTION_CANCEL = "com.example.dangdutadella2019terlengkap.FileDownloader.action.CANCEL";
    public static final String BROADCAST_DOWNLOADING = "com.example.dangdutadella2019terlengkap.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_PROGRESS = "com.example.dangdutadella2019terlengkap.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_DOWNLOADED = "com.example.dangdutadella2019terlengkap.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_CANCELLED = "com.example.dangdutadella2019terlengkap.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "com.example.dangdutadella2019terlengkap.FileDownloader.broadcast.ERROR";
    public static final String EXTRA_ACCEPT_HEADER = "com.example.dangdutadella2019terlengkap.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.example.dangdutadella2019terlengkap.extra.UNACCEPTABLE_MIME_TYPES";
    /** fewest milliseconds between two PROGRESS broadcasts */
    private static final long PROGRESS_INTERVAL = 500;

    /**
     * when each url was last cancelled; a download requested (EXTRA_TIMESTAMP) at or before that
     * time is stopped, a later request of the url is not
     */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if (fromUri != null) {
                // the running download sees it before its next write
                cancelTimes.put(fromUri, intent.getLongExtra(AudioCacheService.EXTRA_TIMESTAMP, System.currentTimeMillis()));
            }
            // queued too, though onHandleIntent skips it, so its start id is the last to end and
            // the downloader stops once the worker is done
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        long requestTime = intent.getLongExtra(AudioCacheService.EXTRA_TIMESTAMP, 0);
        if (isCancelled(fromUri, requestTime)) {
            broadcast(BROADCAST_CANCELLED, intent, null);
            return;
        }
        broadcast(BROADCAST_DOWNLOADING, intent, null);
        File file = new File(toPath);
        HttpURLConnection http = null;
        String error = null;
        try {
            http = (HttpURLConnection) new URL(fromUri).openConnection();
            String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
            if (accept != null) {
                http.setRequestProperty("Accept", accept);
            }
            int code = http.getResponseCode();
            String type = http.getContentType();
            String mimeType = type != null ? type.split(";")[0].trim().toLowerCase(Locale.US) : "";
            ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
            if (code / 100 != 2) {
                error = "HTTP " + code + " " + http.getResponseMessage();
            } else if (unacceptable != null && unacceptable.contains(mimeType)) {
                error = "Unacceptable content type " + mimeType + " from " + fromUri;
            } else {
                long total = http.getContentLength();
                long received = 0;
                long lastProgress = 0;
                try (InputStream in = http.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1 && !isCancelled(fromUri, requestTime); ) {
                        out.write(buffer, 0, n);
                        received += n;
                        long now = System.currentTimeMillis();
                        if (now - lastProgress >= PROGRESS_INTERVAL) {
                            lastProgress = now;
                            Intent progress = result(BROADCAST_PROGRESS, intent);
                            progress.putExtra(AudioCacheService.EXTRA_PROGRESS_BYTES, received);
                            progress.putExtra(AudioCacheService.EXTRA_TOTAL_BYTES, total);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(progress);
                        }
                    }
                }
            }
        } catch (IOException e) {
            error = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
        if (isCancelled(fromUri, requestTime)) {
            file.delete();
            broadcast(BROADCAST_CANCELLED, intent, null);
        } else if (error != null) {
            // a partial file is never taken for a download
            file.delete();
            broadcast(BROADCAST_ERROR, intent, error);
        } else {
            broadcast(BROADCAST_DOWNLOADED, intent, null);
        }
    }

    private boolean isCancelled(String fromUri, long requestTime) {
        Long cancelTime = cancelTimes.get(fromUri);
        return cancelTime != null && requestTime <= cancelTime;
    }

    /**
     * a broadcast of the action with all extras of the request
     */
    private static Intent result(String action, Intent request) {
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtras(request);
        return result;
    }

    private void broadcast(String action, Intent request, String errorMessage) {
        Intent result = result(action, request);
        if (errorMessage != null) {
            result.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, errorMessage);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
