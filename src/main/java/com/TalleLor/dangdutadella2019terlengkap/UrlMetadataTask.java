/*
 * Reads the tags of the first url passed to execute with a MediaMetadataRetriever on the
 * background thread. LocalMetadataTask reads the fields and releases the retriever. The callback
 * gets the result, or null when reading threw, on the main thread.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads a remote track's artist, album and year from its url.
 */
public class UrlMetadataTask extends TrackInfoTask<String, TrackInfo> {
    private final TrackInfoCallback callback;

    public UrlMetadataTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            return LocalMetadataTask.read(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // This runs in finally, so the retriever is released after success and after failure
            // alike.
            LocalMetadataTask.release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        callback.onTrackInfo(trackInfo);
    }
}
