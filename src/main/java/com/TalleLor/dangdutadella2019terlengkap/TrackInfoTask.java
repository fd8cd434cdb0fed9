package com.TalleLor.dangdutadella2019terlengkap;

import android.os.AsyncTask;

/**
 * Base of the tasks that fetch a track's info off the main thread.
 */
public abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
