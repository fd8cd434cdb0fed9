/*
 * Deletes each given path on a background thread and hands one combined result to the callback on
 * the main thread.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread and reports whether all went.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public interface FileDeleteCallback {
        void onFinished(boolean deleted);
    }

    private final FileDeleteCallback callback;

    public FileDeleteTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            // &= keeps looping after a failed delete, so every path is tried; one failure makes
            // the result false, and no paths give true.
            deleted &= new File(path).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // A null callback makes the task delete silently.
        if (callback != null) {
            callback.onFinished(deleted);
        }
    }
}
