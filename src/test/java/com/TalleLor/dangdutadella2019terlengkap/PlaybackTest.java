/*
 * Drives the playlist screen's controls — row taps, the play, pause, previous and next buttons,
 * the seek bar, the shuffle and repeat indicators and the options menu — against the AudioService
 * instance held by Host, calling deliver after each action so the service handles the intents it
 * was sent. setUp gives each bundled asset its own data source, keyed by its offset in the
 * package, and registers its length with ShadowMediaPlayer, so idling the main looper by a track's
 * length makes that track end. Assertions read the service's state, the screen's views, the latest
 * toast and the preferences where the modes are stored.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The playlist screen's playback controls against the real AudioService; the bundled tracks
 * track1..3.wav last 61, 62 and 63 seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private Host host;
    private Audio582631 activity;
    private AudioService service;
    /**
     * Index i holds track i+1, so tracks[2] is track3.wav.
     */
    private final DataSource[] tracks = new DataSource[3];

    @Before
    public void setUp() throws IOException {
        // an asset is told apart by its offset in the package
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Host is created before the activity, so the screen's bind reaches the service.
        host = new Host();
        for (int i = 1; i <= 3; i++) {
            try (AssetFileDescriptor fd = host.app.getAssets().openFd("track" + i + ".wav")) {
                // The key must match what the transform yields for the same descriptor when the
                // service opens the asset; lengths are 60000 + 1000 * i, giving 61000, 62000 and
                // 63000 ms.
                tracks[i - 1] = DataSource.toDataSource("asset@" + fd.getStartOffset());
                ShadowMediaPlayer.addMediaInfo(tracks[i - 1], new ShadowMediaPlayer.MediaInfo(60000 + 1000 * i, 0));
            }
        }
        activity = Robolectric.buildActivity(Audio582631.class).setup().get();
        // Intents started during setup are delivered before the service is looked up, so the test
        // holds the same instance that handled them.
        host.deliver();
        service = host.service(AudioService.class);
    }

    @Test
    public void tapOnRowPlaysItsTrack() {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Adapter position 1 is Track Two, whose 62000 ms shows as "1:02" and as the seek bar's
        // maximum.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.deliver();
        assertTrue(service.isPlaying());
        assertEquals("Track Two", text(R.id.track_title));
        assertEquals("1:02", text(R.id.time_total));
        assertEquals(62000, seekBar().getMax());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        // Only the playing row's marker is set; the other rows show an empty string.
        assertEquals("\u25B6", marker(1));
        assertEquals("", marker(0));
        assertEquals("Track Two", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        // each second the bar and the label show the position (the clock also moves by frames)
        idle(1000);
        assertEquals(1, seekBar().getProgress() / 1000);
        assertEquals("0:01", text(R.id.time_current));
        idle(1000);
        assertEquals(2, seekBar().getProgress() / 1000);
        assertEquals("0:02", text(R.id.time_current));
    }

    @Test
    public void pauseResumesAndStopResets() {
        activity.onItemClick(0);
        host.deliver();
        // Pausing after 3 s ends the foreground state, shows the play button and changes the row
        // marker.
        idle(3000);
        click(R.id.pause);
        assertTrue(service.isPaused());
        assertTrue(shadowOf(service).isForegroundStopped());
        int position = service.getPosition();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals("\u2016", marker(0));
        View time = activity.findViewById(R.id.time_current);
        // While paused, the time label blinks: hidden after 500 ms, shown again after the next 500
        // ms, and the position stays where the pause left it.
        idle(500);
        assertEquals(View.INVISIBLE, time.getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(position, service.getPosition());

        click(R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(3, service.getPosition() / 1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());

        // Stop comes from the options menu and resets the title, the time label, the bar and the
        // marker.
        shadowOf(activity).clickMenuItem(R.id.stop);
        host.deliver();
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
        assertEquals(0, seekBar().getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals("", marker(0));
    }

    @Test
    public void previousAndNextMoveWithinTheList() {
        activity.onItemClick(0);
        host.deliver();
        // From index 0, next gives 1; two prev presses give 0 and then wrap to 2, Track Three.
        click(R.id.next);
        assertEquals("Track Two", service.getTrackTitle());
        assertEquals("Track Two", text(R.id.track_title));
        click(R.id.prev);
        click(R.id.prev);
        assertEquals(2, service.getPlaylist().currentIndex());
        assertEquals("Track Three", text(R.id.track_title));

        // with another list in the service only this list's cursor moves
        Playlist screenList = service.getPlaylist();
        Playlist other = new Playlist.PlaylistBuilder("other", "Other")
                .setTracks(new String[] { "track1.wav" }, new String[0], new String[0], new String[0]).build();
        service.setPlaylist(other);
        // The screen's list wraps from 2 to 0, while the service keeps Track Three and the other
        // list stays at -1.
        click(R.id.next);
        assertEquals(0, screenList.currentIndex());
        assertEquals("Track Three", service.getTrackTitle());
        assertEquals(-1, other.currentIndex());

        // while the manager loads the list the screen has none
        host.app.getSharedPreferences("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager", 0)
                .edit().putString("STATUS", "LOADING").commit();
        // A new screen built while the manager's status reads LOADING has no list, so prev only
        // shows "No playlist".
        activity = Robolectric.buildActivity(Audio582631.class).setup().get();
        click(R.id.prev);
        assertEquals("No playlist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        activity.onItemClick(0);
        host.deliver();
        SeekBar seekBar = seekBar();
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        host.deliver();
        assertEquals(30, service.getPosition() / 1000);
        assertEquals(30, seekBar.getProgress() / 1000);
        assertEquals("0:30", text(R.id.time_current));
    }

    @Test
    public void shuffleButtonAndMenu() {
        ImageView shuffle = activity.findViewById(R.id.indicator_shuffle);
        ImageView play = activity.findViewById(R.id.play);
        click(R.id.indicator_shuffle);
        assertEquals("SHUFFLE", modes().getString("PLAYLIST_MODE", null));
        // The indicator shows shuffle as on by taking the play button's colour filter.
        assertEquals(play.getColorFilter(), shuffle.getColorFilter());
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        // play without a current track starts the first in the screen's play order
        Playlist screenList = ((PlaylistAdapter) ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter()).playlist;
        click(R.id.play);
        assertEquals(screenList.shuffleOrder.get(0).intValue(), service.getPlaylist().currentIndex());
        assertTrue(service.isPlaying());
        click(R.id.next);
        assertEquals(screenList.shuffleOrder.get(1).intValue(), service.getPlaylist().currentIndex());

        click(R.id.indicator_shuffle);
        assertEquals("SEQUENTIAL", modes().getString("PLAYLIST_MODE", null));
        assertNotEquals(play.getColorFilter(), shuffle.getColorFilter());
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());

        // The menu switches shuffle back on and marks its item as checked.
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals("SHUFFLE", modes().getString("PLAYLIST_MODE", null));
        assertEquals(Playlist.PlaybackMode.SHUFFLE, service.getPlaybackMode());
        assertEquals(play.getColorFilter(), shuffle.getColorFilter());
        assertTrue(menu().findItem(R.id.shuffle_mode_on).isChecked());
    }

    @Test
    public void repeatButtonCyclesAndMenuFollows() {
        ImageView repeat = activity.findViewById(R.id.indicator_repeat);
        String[] toasts = { "Repeating current song", "Repeating all songs", "Repeat is off" };
        Playlist.RepeatMode[] modes = { Playlist.RepeatMode.ONE_TRACK, Playlist.RepeatMode.ALL_TRACKS, Playlist.RepeatMode.OFF };
        int[] icons = { R.drawable.ic_repeat_one_black_24dp, R.drawable.ic_repeat_black_24dp, R.drawable.ic_repeat_black_24dp };
        int[] items = { R.id.repeat_mode_single, R.id.repeat_mode_all, R.id.repeat_mode_off };
        // Each click moves OFF to ONE_TRACK to ALL_TRACKS to OFF, and the toast, the stored
        // preference, the service's mode, the icon and the checked menu item all follow.
        for (int i = 0; i < 3; i++) {
            click(R.id.indicator_repeat);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i].name(), modes().getString("REPEAT_MODE", null));
            assertEquals(modes[i], service.getRepeatMode());
            assertEquals(icons[i], shadowOf(repeat.getDrawable()).getCreatedFromResId());
            assertTrue(menu().findItem(items[i]).isChecked());
        }
        // ALL_TRACKS and OFF share an icon, so OFF is told apart by the indicator's colour filter
        // differing from play's.
        assertNotEquals(((ImageView) activity.findViewById(R.id.play)).getColorFilter(), repeat.getColorFilter());
        shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
        assertTrue(menu().findItem(R.id.repeat_mode_all).isChecked());
    }

    @Test
    public void trackEndFollowsRepeatMode() {
        // off: goes on, then stops after the last track
        activity.onItemClick(1);
        host.deliver();
        // With repeat off, row 1 ends after 62000 ms and index 2 plays; 63000 ms later the last
        // track ends, playback stops and the cursor stays at 2.
        idle(62000);
        assertEquals(2, service.getPlaylist().currentIndex());
        assertTrue(service.isPlaying());
        idle(63000);
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        assertEquals(2, service.getPlaylist().currentIndex());

        shadowOf(activity).clickMenuItem(R.id.repeat_mode_single);
        activity.onItemClick(0);
        host.deliver();
        // Repeating one track, row 0 ends after 61000 ms and starts again at 0 s.
        idle(61000);
        assertEquals(0, service.getPlaylist().currentIndex());
        assertTrue(service.isPlaying());
        assertEquals(0, service.getPosition() / 1000);

        shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
        activity.onItemClick(2);
        host.deliver();
        // Repeating all, row 2 ends after 63000 ms and wraps to index 0, Track One.
        idle(63000);
        assertEquals(0, service.getPlaylist().currentIndex());
        assertEquals("Track One", text(R.id.track_title));
        assertTrue(service.isPlaying());
    }

    @Test
    public void playOfAListTheServiceLacksLoadsItFirst() throws IOException {
        Playlist saved = service.getPlaylist();
        // The service's list is written to the file the load intent reads, and the service is
        // given an empty list in its place, so the play intent names a list the service lacks.
        try (DataOutputStream out = new DataOutputStream(host.app.openFileOutput("Audio582631_playlist.json", 0))) {
            new Playlist.PlaylistStore(saved).writeTo(out);
        }
        service.setPlaylist(new Playlist.PlaylistBuilder("other", "Other").build());
        String extra = "com.ExampleDev.dangdutadella2019terlengkap.extra.";
        Intent load = Audio582631_PlaylistManager.createLoadIntent(host.app, "Audio582631_playlist.json");
        // The play intent carries track index 2, the saved list's id and a PendingIntent for the
        // manager's load; the extra-key prefix is used as it stands.
        host.app.startService(new Intent(service.getPlayAction(), null, host.app, AudioService.class)
                .putExtra(extra + "TRACK_INDEX", 2).putExtra(extra + "PLAYLIST_ID", saved.playlistId)
                .putExtra(extra + "PLAYLIST_LOAD_INTENT", PendingIntent.getService(host.app, 1, load, PendingIntent.FLAG_IMMUTABLE)));
        // deliver loops until no started intent is left, so both the play intent and the load it
        // starts are handled here.
        host.deliver();
        // A different Playlist object with the saved id shows that the list was loaded again
        // rather than reused.
        assertNotSame(saved, service.getPlaylist());
        assertEquals(saved.playlistId, service.getPlaylist().playlistId);
        assertEquals("Track Three", service.getTrackTitle());
        assertTrue(service.isPlaying());
    }

    @Test
    public void unplayableTrackShowsTheError() {
        // Opening track three now throws, so the service stops and the title shows the failure.
        ShadowMediaPlayer.addException(tracks[2], new IOException("broken"));
        activity.onItemClick(2);
        host.deliver();
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        assertEquals("Unable to play Track Three", text(R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void goToCurrentTrackTellsThereIsNone() {
        // With nothing playing, the menu entry only shows a toast.
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each click is followed by deliver, so the service handles whatever intents the click
     * started.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        host.deliver();
    }

    /**
     * Moving the main looper's clock forward runs the playback and UI callbacks due in that time;
     * this is how tests move through a track.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SeekBar seekBar() {
        return activity.findViewById(R.id.seekbar);
    }

    private String marker(int row) {
        // The row must be laid out, since its view holder is read straight from the recycler.
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        return ((TextView) recycler.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.row_marker)).getText().toString();
    }

    private SharedPreferences modes() {
        // The shuffle and repeat modes are stored in this preferences file, under the name as
        // given.
        return activity.getSharedPreferences("com.ExampleDev.dangdutadella2019terlengkap.AudioActivity", 0);
    }

    /** the options menu as the toolbar shows it, prepared anew */
    private Menu menu() {
        // Invalidating and then idling rebuilds the menu, so its checked items reflect the current
        // modes before they are read.
        activity.invalidateOptionsMenu();
        Host.idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }
}
