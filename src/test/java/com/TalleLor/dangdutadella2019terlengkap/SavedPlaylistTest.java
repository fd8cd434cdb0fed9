/*
 * Drives the Audio582631 activity against the real Audio582631_PlaylistManager to check how the
 * screen's saved list file is loaded, rebuilt from resources when it is missing, stale or broken,
 * written back, refreshed and cancelled. Each test writes or deletes the JSON file through save
 * and builds the activity with Robolectric. It then calls host.deliver() and checks two things:
 * the list the recycler adapter shows, and the trace of manager broadcasts. listen registers the
 * trace receiver before every test, so the trace records each broadcast in order, paired with the
 * status stored when it arrived. Tests with several phases clear the trace between them.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The screen's saved list, through the activity and the real playlist manager.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedPlaylistTest {
    /**
     * Name of the file in the app's private files; save, savedFile and the deletion in the restart
     * test all use it.
     */
    static final String FILE = "Audio582631_playlist.json";
    /**
     * Playlist id written into every saved file; the first test gives the service's own list the
     * same id, and the loaded list is then matched with it.
     */
    static final String ID = "Audio582631/playlist_1021518_417767_582631";
    /**
     * One hour in milliseconds; save ages files by multiples of it, and 24 × HOUR is the 86400000
     * the restart test reads from the load intent.
     */
    static final long HOUR = 3600000L;
    /**
     * Manager broadcasts are this prefix plus "broadcast." and a name, and service actions are
     * this prefix plus "action." and a name.
     */
    private static final String PREFIX = Audio582631_PlaylistManager.getActionPrefix();
    /**
     * A single remote track whose title and url match the first track of the service's list in the
     * first test.
     */
    private static final String SAVED = track("Saved", "http://127.0.0.1:9/a.mp3", "", "REMOTE");

    /**
     * Shared by every step of a test; its app is the context that files, preferences and
     * broadcasts go through.
     */
    private final Host host = new Host();
    /** each manager broadcast with the status readStatus gives when it arrives */
    private final List<String> trace = new ArrayList<>();

    @Before
    public void listen() {
        // Subscribes to the five manager broadcasts before each test, so no broadcast of the
        // activity's first load is missed.
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PREFIX + "broadcast." + name);
        }
        // An intent carrying categories matches only if the filter lists all of them, so
        // CATEGORY_DEFAULT is added here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Drops the prefix plus the 10 characters of "broadcast.", so PREFIX +
                // "broadcast.PLAYLIST_SAVED" is recorded as "PLAYLIST_SAVED SAVED"; the status is
                // read on arrival, not when the broadcast was sent.
                trace.add(intent.getAction().substring(PREFIX.length() + 10) + " " + Audio582631_PlaylistManager.readStatus(host.app));
            }
        }, filter);
    }

    /** one track of a saved list */
    static String track(String title, String url, String description, String source) {
        // Formats without escaping, so arguments must not contain quotes or backslashes.
        return String.format("{\"title\":\"%s\",\"url\":\"%s\",\"description\":\"%s\",\"source\":\"%s\"}", title, url, description, source);
    }

    /** writes the screen's saved list as saved ageMillis ago */
    static void save(Context context, long ageMillis, String... tracks) throws IOException {
        // Mode 0 is private and replaces any earlier file.
        try (OutputStream out = context.openFileOutput(FILE, 0)) {
            // The timestamp is now minus ageMillis, so 25 * HOUR gives a file 25 hours old when
            // the activity reads it; tracks are joined as given, so passing "{" makes a file that
            // does not parse.
            out.write(("{\"playlistId\":\"" + ID + "\",\"buildMode\":\"AUTOMATIC\",\"sourceKind\":\"RESOURCES\","
                    + "\"playbackMode\":\"SEQUENTIAL\",\"repeatMode\":\"OFF\",\"tracks\":[" + String.join(",", tracks)
                    + "],\"timestamp\":" + (System.currentTimeMillis() - ageMillis) + "}").getBytes("UTF-8"));
        }
    }

    /**
     * The \A delimiter makes next() return the whole file.
     */
    private JSONObject savedFile() throws Exception {
        try (Scanner in = new Scanner(host.app.openFileInput(FILE), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * The shown list is the adapter's playlist field, so tests can compare it by identity with the
     * service's list.
     */
    static Playlist shown(Audio582631 activity) {
        return ((PlaylistAdapter) ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter()).playlist;
    }

    /**
     * Tests treat this item's expanded action view as the refresh spinner.
     */
    private static MenuItem refreshItem(Audio582631 activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
    }

    /**
     * Writes STATUS into preferences named by the prefix without its final character; commit makes
     * the write land before the next lifecycle step.
     */
    private void setStatus(PlaylistManagerStatus status) {
        host.app.getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), 0).edit().putString("STATUS", status.name()).commit();
    }

    /**
     * Peeks the first service start not yet cleared and strips the prefix, giving for example
     * "action.SAVE", or null when nothing was started.
     */
    private String nextAction() {
        Intent intent = shadowOf(host.app).peekNextStartedService();
        return intent == null ? null : intent.getAction().substring(PREFIX.length());
    }

    @Test
    public void savedListIsLoadedShownWrittenBackAndTakesOverTheSameListInTheService() throws Exception {
        // the service plays the second track of its own copy of the list
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The service holds its own two-track list with the saved id before the activity exists.
        AudioService service = host.service(AudioService.class);
        service.setPlaylist(new Playlist.PlaylistBuilder(ID, "").setTracks(new String[] {"http://127.0.0.1:9/a.mp3", "http://127.0.0.1:9/b.mp3"},
                new String[] {"Saved", "Other"}, new String[0], new String[] {"remote", "remote"}).build());
        // Starts playback at index 1, the track titled Other, so the loaded list has a current
        // track and state to take over.
        service.onStartCommand(new Intent(service.getPlayAction()).putExtra("com.ExampleDev.dangdutadella2019terlengkap.extra.TRACK_INDEX", 1), 0, 1);
        Host.idle();
        save(host.app, HOUR, SAVED, track("Other", "http://127.0.0.1:9/b.mp3", "", "REMOTE"));
        // Kept to show that the activity's save rewrites the file.
        long saved = savedFile().getLong("timestamp");
        Audio582631 activity = Robolectric.buildActivity(Audio582631.class).setup().get();
        host.deliver();

        // A fresh load is always followed by a save.
        assertEquals("[PLAYLIST_LOADED FRESH, PLAYLIST_SAVED SAVED]", trace.toString());
        assertEquals(2, shown(activity).size());
        assertEquals("Saved", shown(activity).trackAt(0).title);
        assertTrue(refreshItem(activity).isVisible());
        // The file was stamped an hour in the past, so a rewrite at the current time is strictly
        // newer.
        assertTrue(savedFile().getLong("timestamp") > saved);
        // the loaded list took over the service's current track and state
        assertSame(shown(activity), service.getPlaylist());
        // Index 1 and Playing come from the service, not from the file, which stores neither.
        assertEquals(1, shown(activity).currentIndex());
        assertEquals(AudioService.PlaybackState.Playing, shown(activity).playbackState);
    }

    @Test
    public void firstStartExpandsTheResourceListSavesItAndReloadsItOnRestart() throws Exception {
        ActivityController<Audio582631> controller = Robolectric.buildActivity(Audio582631.class).setup();
        host.deliver();
        // With no file, the load reports NOT_FOUND; the resource list is then expanded to three
        // tracks, the third titled Track Three, and saved.
        assertEquals("[PLAYLIST_NOT_LOADED NOT_FOUND, PLAYLIST_EXPANDED SAVED, PLAYLIST_SAVED SAVED]", trace.toString());
        assertEquals("Track Three", shown(controller.get()).trackAt(2).title);
        assertTrue(refreshItem(controller.get()).isVisible());
        assertEquals(3, savedFile().getJSONArray("tracks").length());

        // The stop is delivered before the trace is cleared, so its save does not leak into the
        // restart trace.
        controller.pause().stop();
        host.deliver();
        trace.clear();
        // On restart, the file just written is under a day old, so it loads FRESH.
        controller.restart().resume();
        host.deliver();
        assertEquals("[PLAYLIST_LOADED FRESH, PLAYLIST_SAVED SAVED]", trace.toString());
        assertEquals(3, shown(controller.get()).size());
    }

    @Test
    public void staleOrBrokenFileIsExpandedInsteadUnlessTrackInfoIsRestored() throws Exception {
        Bundle restoring = new Bundle();
        restoring.putBoolean("ShowingTrackInfo", true);
        String expanded = ", PLAYLIST_EXPANDED SAVED, PLAYLIST_SAVED SAVED]";
        // 25 h old, broken, and 48 h old while track info is restored (max age 0)
        String[] traces = {"[PLAYLIST_NOT_LOADED STALE" + expanded, "[PLAYLIST_NOT_LOADED ERROR_LOADING" + expanded,
                "[PLAYLIST_LOADED FRESH, PLAYLIST_SAVED SAVED]"};
        for (int i = 0; i < traces.length; i++) {
            // Case 0 is 25 hours old and case 1 is the unparsable "{". Case 2 is 48 hours old but
            // restores ShowingTrackInfo, and the trace shows it still loads FRESH.
            save(host.app, (i == 0 ? 25 : 48) * HOUR, i == 1 ? "{" : SAVED);
            trace.clear();
            ActivityController<Audio582631> controller = Robolectric.buildActivity(Audio582631.class);
            Audio582631 activity = (i < 2 ? controller.setup() : controller.setup(restoring)).get();
            host.deliver();
            assertEquals(traces[i], trace.toString());
            // Expansion gives the three resource tracks, while the restored case keeps its single
            // saved track.
            assertEquals(i < 2 ? 3 : 1, shown(activity).size());
            // Destroyed and cleared so that the next case starts without leftover service starts.
            controller.pause().stop().destroy();
            shadowOf(host.app).clearStartedServices();
        }
    }

    @Test
    public void refreshExpandsWithStoredModesSpinsUntilDoneAndSaves() throws Exception {
        save(host.app, HOUR, SAVED);
        Audio582631 activity = Robolectric.buildActivity(Audio582631.class).setup().get();
        host.deliver();
        // Modes chosen before the refresh must be carried into the expanded list.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_on));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_all));
        MenuItem refresh = refreshItem(activity);

        activity.onOptionsItemSelected(refresh);
        assertTrue(refresh.isActionViewExpanded());
        host.deliver();
        assertFalse(refresh.isActionViewExpanded());
        Playlist list = shown(activity);
        assertEquals("Track Three", list.trackAt(2).title);
        assertEquals(Playlist.PlaybackMode.SHUFFLE, list.playbackMode);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, list.repeatMode);
        assertEquals(3, savedFile().getJSONArray("tracks").length());

        // a failed expansion ends the spin as well
        activity.onOptionsItemSelected(refresh);
        assertTrue(refresh.isActionViewExpanded());
        // With no current playlist, the expansion fails; this must still collapse the spinner and
        // leave ERROR_EXPANDING.
        Audio582631_PlaylistManager.setCurrentPlaylist(null);
        host.deliver();
        assertFalse(refresh.isActionViewExpanded());
        assertEquals(PlaylistManagerStatus.ERROR_EXPANDING, Audio582631_PlaylistManager.readStatus(host.app));
    }

    @Test
    public void restartReloadsOrExpandsByStatusAndStopSavesUnlessBusy() throws Exception {
        save(host.app, HOUR, SAVED);
        ActivityController<Audio582631> controller = Robolectric.buildActivity(Audio582631.class).setup();
        host.deliver();
        shadowOf(host.app).clearStartedServices();

        // While the status is EXPANDING, stopping starts no save.
        setStatus(PlaylistManagerStatus.EXPANDING);
        controller.pause().stop();
        assertEquals(null, nextAction());
        // With status EXPANDED, restart starts an expansion instead of a load and shows the
        // spinner until delivery.
        setStatus(PlaylistManagerStatus.EXPANDED);
        controller.restart().resume();
        assertEquals("action.EXPAND", nextAction());
        assertTrue(refreshItem(controller.get()).isActionViewExpanded());
        host.deliver();
        assertEquals(3, shown(controller.get()).size());

        controller.pause().stop();
        // Once the manager is idle, stopping starts a save.
        assertEquals("action.SAVE", nextAction());
        host.deliver();
        // The deleted file makes the next load report NOT_FOUND and fall back to expansion.
        host.app.deleteFile(FILE);
        trace.clear();
        controller.restart().resume();
        Intent load = shadowOf(host.app).peekNextStartedService();
        // 86400000 is 24 × HOUR, the age limit of a normal start.
        assertEquals(86400000L, load.getLongExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0));
        host.deliver();
        assertEquals("[PLAYLIST_NOT_LOADED NOT_FOUND, PLAYLIST_EXPANDED SAVED, PLAYLIST_SAVED SAVED]", trace.toString());
    }

    /** cancels from within the read of the saved file, as a CANCEL arriving mid-load would */
    static class CancelledWhileReading extends Audio582631_PlaylistManager {
        @Override
        public FileInputStream openFileInput(String name) throws FileNotFoundException {
            // Sends CANCEL, with start id 2, to this same instance before the file is opened, so
            // the load under way ends as cancelled.
            onStartCommand(new Intent(getActionPrefix() + "action.CANCEL", null, this, Audio582631_PlaylistManager.class), 0, 2);
            return super.openFileInput(name);
        }
    }

    @Test
    public void cancelEndsLoadOrExpansionAsCancelled() throws Exception {
        save(host.app, HOUR, SAVED);
        // Used for the expansion case below.
        Intent cancel = new Intent(PREFIX + "action.CANCEL", null, host.app, Audio582631_PlaylistManager.class);
        Robolectric.buildIntentService(CancelledWhileReading.class).create().get()
                .onHandleIntent(Audio582631_PlaylistManager.createLoadIntent(host.app, FILE));
        assertEquals(PlaylistManagerStatus.CANCELLED_LOADING, Audio582631_PlaylistManager.readStatus(host.app));

        Audio582631_PlaylistManager manager = Robolectric.buildIntentService(Audio582631_PlaylistManager.class).create().get();
        // A current playlist is set first, because without one EXPAND ends as ERROR_EXPANDING, as
        // the refresh test shows.
        Audio582631_PlaylistManager.setCurrentPlaylist(new Playlist.PlaylistBuilder(ID, "").build());
        // The cancel arrives through onStartCommand before onHandleIntent runs the expansion.
        manager.onStartCommand(cancel, 0, 1);
        manager.onHandleIntent(new Intent(PREFIX + "action.EXPAND", null, host.app, Audio582631_PlaylistManager.class));
        assertEquals(PlaylistManagerStatus.CANCELLED_EXPANDING, Audio582631_PlaylistManager.readStatus(host.app));
    }
}
