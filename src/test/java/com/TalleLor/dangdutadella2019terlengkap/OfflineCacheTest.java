/*
 * Exercises the offline audio cache end to end. Each test writes a saved list of remote tracks,
 * opens the playlist screen through Host, picks context menu entries by group id, and calls
 * Host.deliver so the started intents reach AudioCacheService and its helper services. A local
 * HTTP server, built before each test, serves the track bytes; one path answers as HTML and one
 * holds back most of its body until the slowRest latch opens. The cache's local broadcasts are
 * collected in order in events, and the cache file, the download notification and the menu entries
 * are checked afterwards.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The offline cache through the screen's context menu: the real AudioCacheService and its helper
 * services, with tracks served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {
    /**
     * "audio " is 6 bytes, so AUDIO is 24000 bytes; every served body starts with it, and cached
     * files are compared with it byte for byte.
     */
    private static final byte[] AUDIO = "audio ".repeat(4000).getBytes(UTF_8);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Server handlers run on this pool, so the /slow.mp3 handler blocked on the latch does not
     * hold up other requests; stop() shuts it down.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /** holds the rest of /slow.mp3 back */
    private final CountDownLatch slowRest = new CountDownLatch(1);
    /** the cache's state changes, then the last word of its other broadcasts */
    private final List<String> events = new ArrayList<>();
    /**
     * The most recent ACTION_ERROR broadcast, kept so a test can read its file and message extras.
     */
    private Intent lastError;
    private HttpServer server;
    private Host host;
    private ActivityController<Audio582631> controller;
    private Audio582631 activity;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(pool);
        // One handler for all paths: /page.mp3 gets an HTML content type, /slow.mp3 announces
        // 96000 bytes (four times AUDIO) and sends the first 24000 at once, and any other path
        // gets AUDIO alone as audio/mpeg.
        server.createContext("/", ex -> {
            boolean page = ex.getRequestURI().getPath().equals("/page.mp3");
            boolean slow = ex.getRequestURI().getPath().equals("/slow.mp3");
            ex.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : "audio/mpeg");
            ex.sendResponseHeaders(200, slow ? 4 * AUDIO.length : AUDIO.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(AUDIO);
                if (slow) {
                    out.flush();
                    // Waiting here keeps the download mid-transfer so it can be cancelled; the 5 s
                    // timeout ends the wait even when a test never opens the latch, and then the
                    // remaining 72000 zero bytes follow.
                    slowRest.await(5, TimeUnit.SECONDS);
                    out.write(new byte[3 * AUDIO.length]);
                }
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets the pool's shutdownNow end the handler thread.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // every track, streamed or cached, lasts a minute
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the static maps outlive a test in the sandbox, as they would not outlive a process
        AudioCacheService.putCacheMap("audio_cache.dat", null);
    }

    @After
    public void stop() {
        // Opening the latch first releases a slow handler still waiting, so stopping does not sit
        // out its 5 s timeout.
        slowRest.countDown();
        server.stop(0);
        pool.shutdownNow();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** opens the screen on a saved list of these remote tracks and records the cache's broadcasts */
    private void open(String... urls) throws Exception {
        // Each track's title and url are both its URL, with source REMOTE; the list is written to
        // the app's files before the screen is built.
        JSONArray tracks = new JSONArray();
        for (String url : urls) {
            tracks.put(new JSONObject().put("title", url).put("url", url).put("source", "REMOTE"));
        }
        JSONObject list = new JSONObject().put("playlistId", "Audio582631/playlist_1021518_417767_582631")
                .put("buildMode", "AUTOMATIC").put("sourceKind", "RESOURCES").put("playbackMode", "SEQUENTIAL")
                .put("repeatMode", "OFF").put("tracks", tracks).put("timestamp", System.currentTimeMillis());
        try (OutputStream out = app.openFileOutput("Audio582631_playlist.json", 0)) {
            out.write(list.toString().getBytes(UTF_8));
        }
        // Host must exist before the activity, so the screen's bindService calls reach the
        // registered services; Host also resets the LocalBroadcastManager, which is why the
        // receiver is registered only afterwards.
        host = new Host();
        controller = Robolectric.buildActivity(Audio582631.class).setup();
        activity = controller.get();
        // Intents the screen starts while being set up are delivered before the receiver exists,
        // so events hold only what the test itself causes.
        host.deliver();
        IntentFilter filter = new IntentFilter(AudioCacheService.ACTION_STATUS_CHANGE);
        filter.addAction(AudioCacheService.ACTION_ERROR);
        filter.addAction(AudioCacheService.ACTION_ALREADY_IN_CACHE);
        filter.addAction(AudioCacheService.ACTION_DELETED);
        // With the default category in the filter, broadcasts that carry that category still
        // match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra(AudioCacheService.EXTRA_STATUS);
                // A status change records its EXTRA_STATUS value; any other broadcast records the
                // text after the last dot of its action, so an action ending in ".DELETED" records
                // "DELETED".
                events.add(status != null ? status : intent.getAction().replaceAll(".*\\.", ""));
                if (AudioCacheService.ACTION_ERROR.equals(intent.getAction())) {
                    lastError = intent;
                }
            }
        }, filter);
    }

    private AudioCacheService cache() {
        return host.service(AudioCacheService.class);
    }

    /**
     * Null when no notification with the download id is showing, which tests use to check that it
     * was removed.
     */
    private Notification downloadNotification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.id.audio_download_notification);
    }

    /** the row's context menu entry of that group, as the screen builds it; null when it has none */
    private MenuItem entry(int group, int row) {
        // A fresh menu is built on each call, so the entry reflects the row's current state.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onItemContextMenu(menu, row);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /**
     * Fails with the group number when the entry is missing, rather than passing null to the
     * screen.
     */
    private void choose(int group, int row) {
        MenuItem item = entry(group, row);
        assertNotNull("menu group " + group, item);
        activity.onContextItemSelected(item);
    }

    /**
     * Group 12 on a row queues a download; one deliver carries it through QUEUED, DOWNLOADING and
     * DOWNLOADED. Afterwards group 12 is gone, and group 19 deletes the file and returns the item
     * to READY.
     */
    @Test
    public void downloadIsSavedAndDeleted() throws Exception {
        String a = url("/a.mp3");
        open(a);
        choose(12, 0);
        host.deliver();
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), events);
        File file = new File(cache().getPath(a));
        assertTrue(cache().getItem(a).keepOnDisk);
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertTrue(AudioCacheMap.load(app, "audio_cache.dat").isCached(a));
        assertNull(downloadNotification());

        assertNull(entry(12, 0));
        choose(19, 0);
        // The DELETED broadcast may arrive later than one deliver, so the main looper is idled
        // until it appears, for at most 5 s.
        Host.waitFor(() -> events.contains("DELETED"));
        assertFalse(file.exists());
        assertFalse(cache().isCached(a));
        assertEquals(CacheItem.CacheState.READY, cache().getItem(a).state);
        assertNotNull(entry(12, 0));
    }

    /**
     * Group 11 on row 1 downloads that track and then plays it from the cached copy.
     */
    @Test
    public void downloadAndPlayPlaysTheCachedFile() throws Exception {
        String b = url("/b.mp3");
        open(url("/a.mp3"), b);
        choose(11, 1);
        host.deliver();
        AudioService service = host.service(AudioService.class);
        assertEquals(AudioService.PlaybackState.Playing, service.getPlaybackState());
        assertEquals(1, service.getPlaylist().currentIndex());
        assertFalse(service.isStreaming());
        MediaPlayer player = ReflectionHelpers.getField(service, "player");
        // Equal data sources show that the player was given the local path from the cache, not the
        // track's URL.
        assertEquals(DataSource.toDataSource(cache().getPath(b)), shadowOf(player).getDataSource());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        String slow = url("/slow.mp3");
        open(slow);
        choose(12, 0);
        // run as the worker thread would, so the cancel can come in while the download runs
        Intent download = shadowOf(app).getNextStartedService();
        FileDownloader downloader = host.service(FileDownloader.class);
        Thread worker = new Thread(() -> downloader.onHandleIntent(download));
        worker.start();
        // Progress above zero means the first 24000 bytes have arrived; the maximum is the
        // announced 96000-byte length.
        Host.waitFor(() -> downloadNotification() != null
                && downloadNotification().extras.getInt(Notification.EXTRA_PROGRESS) > 0);
        assertEquals(4 * AUDIO.length, downloadNotification().extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        String path = cache().getPath(slow);
        assertTrue(new File(path).exists());

        // Group 13 is chosen while the worker is blocked. The first deliver hands the cancel to
        // the services, the latch then lets the server finish so the worker can return, and the
        // second deliver handles what the worker's end started.
        choose(13, 0);
        host.deliver();
        slowRest.countDown();
        worker.join(5000);
        host.deliver();
        // No DOWNLOADED appears, the partial file is removed, and the download entry is offered
        // again.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "CANCELLED"), events);
        assertFalse(new File(path).exists());
        assertNull(downloadNotification());
        assertNotNull(entry(12, 0));
    }

    @Test
    public void htmlReplyIsRefused() throws Exception {
        String page = url("/page.mp3");
        open(page);
        choose(12, 0);
        host.deliver();
        // Two ERROR entries follow DOWNLOADING, and nothing of the HTML reply is kept or marked
        // cached.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "ERROR", "ERROR"), events);
        assertEquals(page, lastError.getStringExtra(AudioCacheService.EXTRA_FILE));
        assertTrue(lastError.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).contains("text/html"));
        assertFalse(new File(cache().getPath(page)).exists());
        assertFalse(cache().isCached(page));
        assertNull(downloadNotification());
    }

    @Test
    public void cacheSurvivesARestartAndTheScreensCacheIsMergedOnce() throws Exception {
        String b = url("/b.mp3");
        // The file is placed where an empty map would put this URL and recorded in a screen-level
        // map saved as Audio582631_cache.dat, which the service merges into the shared cache.
        File file = new File(AudioCacheMap.EMPTY_MAP.createPath(b));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), AUDIO);
        AudioCacheMap screenCache = new AudioCacheMap(null);
        screenCache.setPath(b, file.getPath());
        screenCache.setKeep(b, true);
        screenCache.setState(b, CacheItem.CacheState.DOWNLOADED);
        screenCache.save(app, "Audio582631_cache.dat");
        File screenFile = app.getFileStreamPath("Audio582631_cache.dat");

        open(b);
        // The merge removes the screen's file, so its disappearance shows that the merge has
        // happened.
        Host.waitFor(() -> !screenFile.exists());
        assertTrue(cache().isCached(b));
        assertNotNull(entry(19, 0));

        // the screen and the service end; the process goes with its static maps
        controller.pause().stop().destroy();
        // Host keeps the service, so onDestroy is called directly; deliver then runs any intents
        // started during shutdown.
        cache().onDestroy();
        host.deliver();
        // With the static map cleared, the next open must read the cache back from disk, as a new
        // process would.
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        // a screen cache that turns up again is not merged a second time
        String c = url("/c.mp3");
        // c gets a state but no file; if the screen's file were merged again, the cache would
        // contain c.
        screenCache.setState(c, CacheItem.CacheState.DOWNLOADED);
        screenCache.save(app, "Audio582631_cache.dat");

        open(b);
        assertTrue(cache().isCached(b));
        assertEquals(file.getPath(), cache().getPath(b));
        assertFalse(cache().has(c));
        // The screen file is left in place, showing that it was not taken up a second time.
        assertTrue(screenFile.exists());

        events.clear();
        // A download of a track already on disk returns true but only reports READY and
        // ALREADY_IN_CACHE, with no download notification.
        assertTrue(cache().download(b));
        host.deliver();
        assertEquals(Arrays.asList("READY", "ALREADY_IN_CACHE"), events);
        assertNull(downloadNotification());
    }

    @Test
    public void anotherOpenCacheFileIsWrittenBeforeTheScreenSwitchesToTheSharedOne() throws Exception {
        String a = url("/a.mp3");
        open(a);
        // The cache is switched to another file, and a's state changes while that file is current;
        // restarting the screen moves the cache back to audio_cache.dat, and other.dat must
        // already hold a.
        cache().setCurrent("other.dat", false);
        host.deliver();
        cache().setState(a, CacheItem.CacheState.STOPPED);
        controller.pause().stop().restart().start();
        Host.idle();
        assertEquals("audio_cache.dat", cache().currentFilename);
        assertTrue(AudioCacheMap.load(app, "other.dat").contains(a));
    }

    @Test
    public void aChangeMadeWhileTheCacheIsBeingWrittenIsSavedLater() throws Exception {
        String a = url("/a.mp3");
        open(a);
        cache().saveCache("audio_cache.dat");
        // the saver writes the file now, and its SAVED comes in only after the next change
        host.service(AudioCacheSaver.class).onHandleIntent(shadowOf(app).getNextStartedService());
        Thread.sleep(5);
        cache().setState(a, CacheItem.CacheState.STOPPED);
        Host.idle();
        cache().onDestroy();
        host.deliver();
        // After onDestroy and deliver, the file on disk holds STOPPED, so the later change was
        // written by a second save.
        assertEquals(CacheItem.CacheState.STOPPED, AudioCacheMap.load(app, "audio_cache.dat").getState(a));
    }

    /**
     * Both tracks are downloaded first. Row 0 plays for 20 s of its 60 s; switching to row 1 keeps
     * that position and offers group 18 on row 0, and going back resumes at 20 s. After group 18
     * on row 0, it starts again at 0.
     */
    @Test
    public void cachedTrackResumesWhereItWasLeftUntilItsRowIsRestarted() throws Exception {
        open(url("/a.mp3"), url("/b.mp3"));
        choose(12, 0);
        choose(12, 1);
        host.deliver();
        AudioService service = host.service(AudioService.class);
        activity.onItemClick(0);
        host.deliver();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        activity.onItemClick(1);
        host.deliver();
        assertNotNull(entry(18, 0));
        activity.onItemClick(0);
        host.deliver();
        // 20000 ms divided by 1000 gives the 20 s that were played before the switch.
        assertEquals(20, service.getPosition() / 1000);

        activity.onItemClick(1);
        host.deliver();
        choose(18, 0);
        activity.onItemClick(0);
        host.deliver();
        assertEquals(0, service.getPosition() / 1000);
    }

    @Test
    public void contextMenuPlaysPausesRestartsAndStopsTheCurrentTrack() throws Exception {
        String a = url("/a.mp3");
        String b = url("/b.mp3");
        open(a, b);
        // While row 0 plays, its group 15 entry is absent, and row 1 offers group 14 but not group
        // 17.
        cache().setState(a, CacheItem.CacheState.STOPPED);
        activity.onItemClick(0);
        host.deliver();
        AudioService service = host.service(AudioService.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(entry(15, 0));
        assertNotNull(entry(14, 1));
        assertNull(entry(17, 1));
        // Group 16 pauses at 3 s and swaps that row's entry for group 17.
        choose(16, 0);
        host.deliver();
        assertTrue(service.isPaused());
        assertEquals(3, service.getPosition() / 1000);
        assertNull(entry(16, 0));
        assertNotNull(entry(17, 0));

        // Group 18 sets both the player position and the item's resume position to 0 and leaves
        // the track paused; idling the looper is enough, with no deliver.
        choose(18, 0);
        Host.idle();
        assertEquals(0, service.getPosition());
        assertEquals(0, cache().getItem(a).resumePosition);
        assertTrue(service.isPaused());

        // Group 15 resumes play, and group 17 then stops it, after which the row offers group 15
        // instead of 17.
        choose(15, 0);
        host.deliver();
        assertTrue(service.isPlaying());
        choose(17, 0);
        host.deliver();
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        assertNull(entry(17, 0));
        assertNotNull(entry(15, 0));
    }
}
