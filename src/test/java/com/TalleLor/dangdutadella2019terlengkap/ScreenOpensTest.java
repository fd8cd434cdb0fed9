/*
 * Checks what the screen shows right after a launcher start, and that recreating it keeps its
 * saved fields. launch is shared with StartApp. It builds the activity from a MAIN/LAUNCHER intent
 * through the full setup lifecycle and calls host.deliver() before returning the controller. The
 * list and mode indicators are therefore in place when tests read the views.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreenOpensTest {

    static ActivityController<Audio582631> launch(Host host) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(host.app, Audio582631.class);
        ActivityController<Audio582631> controller = Robolectric.buildActivity(Audio582631.class, launcher).setup();
        host.deliver();
        return controller;
    }

    private static String text(Audio582631 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheBundledTracksAndIdleControls() {
        Host host = new Host();
        // Stores shuffle and one-track repeat before launch, so the indicators must reflect stored
        // modes rather than defaults.
        host.app.getSharedPreferences("com.ExampleDev.dangdutadella2019terlengkap.AudioActivity", 0).edit()
                .putString("PLAYLIST_MODE", "SHUFFLE").putString("REPEAT_MODE", "ONE_TRACK").commit();
        Audio582631 activity = launch(host).get();
        assertEquals(activity.getString(R.string.Audio582631_activity_title), activity.getSupportActionBar().getTitle());
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        String[] titles = activity.getResources().getStringArray(R.array.Audio582631_track_titles);
        String[] descriptions = activity.getResources().getStringArray(R.array.Audio582631_track_descriptions);
        // There is one adapter row per bundled title.
        assertEquals(titles.length, recycler.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            View row = recycler.getLayoutManager().findViewByPosition(i);
            // A null row would mean the position was not laid out, so every bundled row must fit
            // on screen.
            assertNotNull(row);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.row_title)).getText().toString());
            assertEquals(descriptions[i], ((TextView) row.findViewById(R.id.row_description)).getText().toString());
        }
        // Nothing is playing, so the title and both times show their empty values, and only play
        // is visible.
        assertEquals(activity.getString(R.string.no_track), text(activity, R.id.track_title));
        assertEquals("0:00", text(activity, R.id.time_current));
        assertEquals("0:00", text(activity, R.id.time_total));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        // the stored modes: shuffle in the play button's (active) colour, repeat one's own icon
        ImageView shuffle = activity.findViewById(R.id.indicator_shuffle);
        ImageView play = activity.findViewById(R.id.play);
        assertEquals(((PorterDuffColorFilter) play.getColorFilter()).getColor(),
                ((PorterDuffColorFilter) shuffle.getColorFilter()).getColor());
        ImageView repeat = activity.findViewById(R.id.indicator_repeat);
        assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recreatingKeepsTheSavedState() {
        ActivityController<Audio582631> controller = launch(new Host());
        Audio582631 activity = controller.get();
        // These four fields are set directly, so only the save and restore of instance state can
        // carry them into the recreated activity.
        activity.trackInfoTitle = "Song";
        activity.trackInfoArtist = "Band";
        activity.trackInfoDescription = "About";
        activity.lastFailedUrl = "http://127.0.0.1:1/stream";
        Audio582631 recreated = controller.recreate().get();
        assertEquals("Song", recreated.trackInfoTitle);
        assertEquals("Band", recreated.trackInfoArtist);
        assertEquals("About", recreated.trackInfoDescription);
        assertEquals("http://127.0.0.1:1/stream", recreated.lastFailedUrl);
    }
}
