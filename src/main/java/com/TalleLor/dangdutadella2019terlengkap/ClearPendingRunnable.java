/*
 * Closes dialog 3 on the given activity, then shows a long toast saying the track info could not
 * be fetched.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import android.widget.Toast;

final class ClearPendingRunnable
    implements Runnable
{

    final Audio582631 audio;

    ClearPendingRunnable(Audio582631 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        // Dialog 3 is closed first.
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
