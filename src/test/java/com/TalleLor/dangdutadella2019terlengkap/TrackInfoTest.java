/*
 * Robolectric tests that drive Audio582631's track-info path and then check the resulting dialog.
 * Each test opens the info for a row through a context-menu item (row as item id, group id 6),
 * waits until an AlertDialog is the latest showing dialog, and reads its title and each field's
 * heading, line and text views. Track lists are saved through SavedPlaylistTest before the
 * activity is built. Asset and remote tags come from ShadowMediaMetadataRetriever entries
 * registered beforehand, while live tracks read a reply from a local HttpServer on /7.html. The
 * server, the latch that can hold its replies and the request counter are per-test fields torn
 * down by stopServer.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Track info from a row's context menu: the progress dialog, the metadata task of the track's
 * source, then the info dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private final Host host = new Host();
    /**
     * Stays closed unless counted down; with serve(body, true) each reply waits on it for up to 5
     * s.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counts every hit on /7.html, even ones still held by the latch; the failure test expects
     * exactly one.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    @After
    public void stopServer() {
        // Opened before stopping, so a handler parked in await returns at once instead of after
        // its timeout.
        release.countDown();
        if (server != null) {
            server.stop(0);
        }
    }

    /** serves /7.html with the body, after the latch when wait is set; returns the server's base url */
    private String serve(String body, boolean wait) throws Exception {
        // Port 0 lets the system pick a free port, read back on the return line; the base url has
        // no path, so callers append /stream.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            requests.incrementAndGet();
            try {
                if (wait) {
                    // The await result is ignored: after 5 s the body is sent whether or not the
                    // latch opened.
                    release.await(5, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag, and the body is still written below.
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body.getBytes("UTF-8");
            // The length is the UTF-8 byte count, which is what the response must declare.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** opens the screen on a saved list of these tracks */
    private Audio582631 open(String... tracks) throws Exception {
        SavedPlaylistTest.save(host.app, 0, tracks);
        Audio582631 activity = Robolectric.buildActivity(Audio582631.class).setup().get();
        host.deliver();
        return activity;
    }

    private static void select(Audio582631 activity, int row) {
        // The row travels as the item id, so select(activity, 1) asks for the second row.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        activity.onContextItemSelected(item);
    }

    /**
     * the info dialog once the row's metadata task has ended, waiting up to 5 s; it is closed and
     * dropped then, as Robolectric prepares a managed dialog only when it creates it
     */
    private static Dialog info(Audio582631 activity, int row) throws InterruptedException {
        select(activity, row);
        // The progress dialog shown first is not an AlertDialog, so this waits past it to the info
        // dialog.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        activity.removeDialog(2);
        return dialog;
    }

    /** a field's text, or null when its heading, line and text are all hidden */
    private static String field(Dialog dialog, String name) {
        String shown = null;
        int hidden = 0;
        for (String part : new String[] {"_heading", "_line", "_text"}) {
            // Ids are looked up by name at runtime, e.g. "year" resolves year_heading, year_line
            // and year_text in the app package.
            View view = dialog.findViewById(dialog.getContext().getResources().getIdentifier(name + part, "id", dialog.getContext().getPackageName()));
            if (view.getVisibility() == View.GONE) {
                hidden++;
            } else if (view instanceof TextView && part.equals("_text")) {
                shown = ((TextView) view).getText().toString();
            }
        }
        // Mixed visibility, such as a shown heading with a hidden text, fails the test with the
        // field name as message.
        assertTrue(name, hidden == 0 || hidden == 3);
        return shown;
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void assetTrackShowsItsTags() throws Exception {
        // asset descriptors are told apart by their offset in the app's package
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // With the transform above, this source and the one the activity builds for track1.wav
        // give the same key when their offsets match.
        AssetFileDescriptor asset = host.app.getAssets().openFd("track1.wav");
        DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        asset.close();
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ARTIST, "Adella");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_YEAR, "2019");
        // Built without a saved list, so row 0 is the activity's default first track, expected
        // below to be Track One.
        Audio582631 activity = Robolectric.buildActivity(Audio582631.class).setup().get();
        host.deliver();

        Dialog dialog = info(activity, 0);
        assertEquals("Track One", title(dialog));
        assertEquals("Adella", field(dialog, "artist"));
        assertNull(field(dialog, "album"));
        assertEquals("2019", field(dialog, "year"));
        assertNull(field(dialog, "shoutcast"));
        assertEquals("First bundled track", field(dialog, "description"));
    }

    @Test
    public void remoteTrackShowsTheTagsOfItsUrl() throws Exception {
        // MediaMetadataRetriever is shadowed, so nothing is fetched from the url
        String url = "http://127.0.0.1:9/song.mp3";
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_ALBUM, "Terlengkap");
        Audio582631 activity = open(SavedPlaylistTest.track("Song", url, "", "REMOTE"));

        Dialog dialog = info(activity, 0);
        assertEquals("Song", title(dialog));
        assertEquals("Terlengkap", field(dialog, "album"));
        assertNull(field(dialog, "artist"));
        assertNull(field(dialog, "description"));
    }

    @Test
    public void liveTrackShowsItsStreamStats() throws Exception {
        // Read through the assertions below, the seven values are listeners 5, status 1 shown as
        // online, peak 10, max 100, unique 4, bitrate 128 and the song title.
        String url = serve("<html><body>5,1,10,100,4,128,Now Playing</body></html>", false) + "/stream";
        Audio582631 activity = open(SavedPlaylistTest.track("Radio", url, "Live radio", "LIVE"));

        Dialog dialog = info(activity, 0);
        // The song title from the reply is added after a blank line.
        assertEquals("Radio\n\nNow Playing", title(dialog));
        assertEquals("Stream is online\nListeners: 5 (4 unique)\nPeak listeners: 10\nMax listeners: 100\nBitrate: 128 kbps",
                field(dialog, "shoutcast"));
        assertEquals("Live radio", field(dialog, "description"));
        assertNull(field(dialog, "artist"));
    }

    @Test
    public void failedStreamStatsStillShowTheInfoAndAreNotFetchedAgain() throws Exception {
        String garbled = serve("Not a SHOUTcast reply", false) + "/stream";
        // Port 0 cannot be connected to, so this row takes the no-connection path.
        String refused = "http://127.0.0.1:0/stream";
        Audio582631 activity = open(SavedPlaylistTest.track("Garbled", garbled, "", "LIVE"),
                SavedPlaylistTest.track("Refused", refused, "", "LIVE"));

        // -3, a reply not in the 7.html form
        assertEquals("Garbled", title(info(activity, 0)));
        assertEquals(garbled, activity.lastFailedUrl);
        // Opening the same row again after its failure still shows the dialog without a stats
        // field, and the count of 1 below shows no new request was made.
        Dialog again = info(activity, 0);
        assertEquals("Garbled", title(again));
        assertNull(field(again, "shoutcast"));
        assertEquals(1, requests.get());
        // -1, no connection
        assertEquals("Refused", title(info(activity, 1)));
        assertEquals(refused, activity.lastFailedUrl);
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheTask() throws Exception {
        // The reply is held by the latch, so the task is still running when the progress dialog is
        // cancelled.
        String url = serve("5,1,10,100,4,128,Now Playing", true) + "/stream";
        Audio582631 activity = open(SavedPlaylistTest.track("Radio", url, "", "LIVE"));
        select(activity, 0);
        TrackInfoTask task = activity.pendingTask;
        // At this point the latest dialog is the progress dialog, not the info dialog.
        ShadowDialog.getLatestDialog().cancel();
        Host.idle();
        // Letting the held reply go allows the background request to end, so the task can reach
        // FINISHED.
        release.countDown();
        Host.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);

        assertTrue(task.isCancelled());
        assertNull(activity.pendingTask);
        assertFalse(activity.showingTrackInfo);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void unopenableAssetShowsTheItemAloneAndNoItemShowsAToast() throws Exception {
        // An empty title and an asset name that cannot be opened.
        Audio582631 activity = open(SavedPlaylistTest.track("", "missing.wav", "", "ASSET"));

        Dialog dialog = info(activity, 0);
        // The empty title falls back to this placeholder, and every field is hidden.
        assertEquals("Track has no title", title(dialog));
        for (String name : new String[] {"artist", "album", "year", "shoutcast", "description"}) {
            assertNull(name, field(dialog, name));
        }

        // Showing dialog 3 with no track chosen gives a toast instead of a dialog.
        activity.showDialog(3);
        Host.idle();
        assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
    }
}
