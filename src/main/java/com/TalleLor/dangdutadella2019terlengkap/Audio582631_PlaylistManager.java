package com.TalleLor.dangdutadella2019terlengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.TalleLor.dangdutadella2019terlengkap.Playlist.PlaylistBuilder;
import com.TalleLor.dangdutadella2019terlengkap.Playlist.PlaylistBuilder.SourceKind;
import com.TalleLor.dangdutadella2019terlengkap.Playlist.PlaylistStore;
import com.TalleLor.dangdutadella2019terlengkap.Playlist.PlaylistStore.StoreState;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService: onHandleIntent runs LOAD, EXPAND and SAVE one at a time on a worker thread, while
 * onStartCommand runs on the main thread. That is why the fields touched by CANCEL are volatile.
 */
public class Audio582631_PlaylistManager extends IntentService
{
    /**
     * Static so the loaded playlist outlives this service instance and stays readable through
     * getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    private volatile boolean cancelRequested;
    private volatile PlaylistBuilder playlistExpander;
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistManagerStatus status;

    /**
     * A max age of 0 accepts the saved file whatever its age. The action and extra keys must match
     * onHandleIntent exactly.
     */
    static Intent createLoadIntent(Context context, String s)
    {
        Intent intent = new Intent("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.action.LOAD", null, context, Audio582631_PlaylistManager.class);
        intent.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME", s);
        intent.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null unless a playlist is built. A max age of 0 or less accepts any age. Otherwise
     * the age must lie between 0 and maxAge, so a timestamp in the future counts as stale.
     * Example: maxAge 1000 with a file saved 1500 ms ago gives STALE.
     */
    private Playlist loadPlaylist(String s, long l)
    {
        playlistStore = new PlaylistStore();
        Playlist playlist;
        if (playlistStore != null) {
            try
            {
                long l1 = System.currentTimeMillis();
                playlistStore.load(this, s);
                // A cancelled store, or one whose load failed, yields null and sets no status
                // here.
                if (playlistStore.isCancelled() || playlistStore.state == StoreState.FAILED)
                {
                    playlist = null;
                } else
                {
                    long l2 = l1 - playlistStore.timestamp;
                    if (l <= 0L || l2 >= 0L && l2 <= l)
                    {
                        playlist = new Playlist(playlistStore, this);
                        setStatus(PlaylistManagerStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else
                    {
                        playlist = null;
                        setStatus(PlaylistManagerStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException filenotfoundexception)
            {
                // A missing file is reported as NOT_FOUND, with no stack trace.
                setStatus(PlaylistManagerStatus.NOT_FOUND);
                return null;
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
                setStatus(PlaylistManagerStatus.ERROR_LOADING);
                return null;
            }
        } else
        {
            playlist = null;
        }
        return playlist;
    }

    /**
     * Reads the status last committed by any instance, so callers need not bind to the service.
     * The value can describe a run that has since ended.
     */
    static PlaylistManagerStatus readStatus(ContextWrapper contextwrapper)
    {
        PlaylistManagerStatus playlistmanagerstatus;
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager", 0);
        playlistmanagerstatus = PlaylistManagerStatus.UNKNOWN;
        // The stored string must be a PlaylistManagerStatus constant name, or valueOf throws
        // IllegalArgumentException.
        if (sharedpreferences != null && sharedpreferences.contains("STATUS"))
            playlistmanagerstatus = PlaylistManagerStatus.valueOf(sharedpreferences.getString("STATUS", PlaylistManagerStatus.UNKNOWN.name()));
        return playlistmanagerstatus;
    }

    /**
     * Prefix shared by the action and broadcast names. Extra keys use a different prefix.
     */
    public static String getActionPrefix() {
        return "com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist currentlist) {
        currentPlaylist = currentlist;
    }

    /**
     * A null playlist or a null or empty filename goes straight to ERROR_SAVING and an error
     * broadcast without a playlist id.
     */
    private void savePlaylist(Playlist playlist, String s) {
        if (playlist != null && s != null && !"".equals(s)) {
            setStatus(PlaylistManagerStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null)
                return;
            try {
                DataOutputStream dataoutputstream = null;
                // Store state moves from SAVING to SAVED or FAILED, so onDestroy and CANCEL can
                // see a write in progress.
                playlistStore.state = StoreState.SAVING;
                try {
                    // Mode 0 is Context.MODE_PRIVATE, and an existing file of the same name is
                    // replaced.
                    dataoutputstream = new DataOutputStream(new BufferedOutputStream(openFileOutput(s, 0)));
                    playlistStore.writeTo(dataoutputstream);
                    playlistStore.state = StoreState.SAVED;
                } catch (IOException ioexception) {
                    // State is marked FAILED before rethrowing, and the outer catch then reports
                    // ERROR_SAVING.
                    playlistStore.state = StoreState.FAILED;
                    throw ioexception;
                } finally {
                    // Flush and close run even after a failed write. An IOException here also
                    // lands in the outer catch.
                    if (dataoutputstream != null) {
                        dataoutputstream.flush();
                        dataoutputstream.close();
                    }
                }
                // SAVED is committed before the broadcast so receivers reading the status see it.
                setStatus(PlaylistManagerStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME", s);
                broadcastManager.sendBroadcast(intent);
                return;
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        setStatus(PlaylistManagerStatus.ERROR_SAVING);
        broadcastError(s, null);
    }

    /**
     * Keeps the in-memory status for this instance and commits it to preferences for readStatus.
     * commit() writes synchronously, so the value is stored before the next step.
     */
    private void setStatus(PlaylistManagerStatus playlistmanagerstatus)
    {
        status = playlistmanagerstatus;
        SharedPreferences sharedpreferences = getSharedPreferences("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager", 0);
        if (sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString("STATUS", playlistmanagerstatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status name carries the reason. Filename and playlist id are added only when known.
     */
    private void broadcastError(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.STATUS", status.name());
        if (s != null)
            intent.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME", s);
        if (s1 != null)
            intent.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.PLAYLIST_ID", s1);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return readStatus(contextwrapper) == PlaylistManagerStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistManagerStatus playlistmanagerstatus = readStatus(contextwrapper);
        return playlistmanagerstatus == PlaylistManagerStatus.LOADING || playlistmanagerstatus == PlaylistManagerStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistManagerStatus playlistmanagerstatus = readStatus(contextwrapper);
        return playlistmanagerstatus == PlaylistManagerStatus.SAVING || playlistmanagerstatus == PlaylistManagerStatus.EXPANDING;
    }

    public Audio582631_PlaylistManager()
    {
        // The string names the worker thread. UNKNOWN set here is not written to preferences.
        super("Audio582631_PlaylistManager");
        status = PlaylistManagerStatus.UNKNOWN;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Stop any work that is still running, unless a save is in progress.
        if (status != PlaylistManagerStatus.SAVING && playlistStore != null && (playlistStore.state == StoreState.LOADING || playlistStore.state == StoreState.SAVING))
            playlistStore.state = StoreState.CANCELLED;
        // Only FILES and FOLDER expansions are cancelled on destroy.
        if (playlistExpander != null && (playlistExpander.sourceKind == SourceKind.FILES || playlistExpander.sourceKind == SourceKind.FOLDER))
            playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String s;
        String s1;
        if (intent != null)
        {
            s = intent.getAction();
            if ("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.action.LOAD".equals(s))
            {
                // LOADING is committed first so readers see the load from its start.
                setStatus(PlaylistManagerStatus.LOADING);
                s1 = intent.getStringExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME");
                // The default 0x5265c00 ms is 86,400,000 ms, one day. Intents from
                // createLoadIntent always pass 0.
                long l = intent.getLongExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
                if (s1 == null || "".equals(s1))
                {
                    setStatus(PlaylistManagerStatus.ERROR_LOADING);
                    broadcastError(s1, null);
                    return;
                }
                Playlist playlist = loadPlaylist(s1, l);
                Intent intent1;
                // A CANCEL received during the load, a cancelled store, or a cancelled
                // expander all end as CANCELLED_LOADING, and any playlist built is dropped.
                if (cancelRequested || playlistStore != null && playlistStore.isCancelled() || playlistExpander != null && playlistExpander.isCancelled())
                {
                    setStatus(PlaylistManagerStatus.CANCELLED_LOADING);
                    broadcastError(s1, null);
                    return;
                }
                if (playlist != null)
                {
                    if (playlist != null)
                    {
                        intent1 = new Intent();
                        intent1.setAction("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent1.addCategory("android.intent.category.DEFAULT");
                        // Set before broadcasting so receivers calling getCurrentPlaylist get the
                        // new playlist.
                        currentPlaylist = playlist;
                        intent1.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME", s1);
                        intent1.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.PLAYLIST_ID", playlist.playlistId);
                        broadcastManager.sendBroadcast(intent1);
                        return;
                    }
                } else
                {
                    intent1 = new Intent();
                    intent1.setAction("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent1.addCategory("android.intent.category.DEFAULT");
                    // The status tells receivers why: NOT_FOUND, STALE or ERROR_LOADING, or
                    // LOADING when the store gave nothing.
                    intent1.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.STATUS", status.name());
                    intent1.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME", s1);
                    broadcastManager.sendBroadcast(intent1);
                    return;
                }
            } else
            if ("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.action.EXPAND".equals(s))
            {
                setStatus(PlaylistManagerStatus.EXPANDING);
                // Expansion works on the playlist last loaded or expanded. With none,
                // ERROR_EXPANDING is reported.
                Playlist playlist1 = currentPlaylist;
                if (playlist1 != null)
                {
                    String s2 = playlist1.playlistId;
                    // All four ids must name string-array resources. The default 0 names none.
                    int i = intent.getIntExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILES_RES_ID", 0);
                    int j = intent.getIntExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int k = intent.getIntExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int i1 = intent.getIntExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String s3 = intent.getStringExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME");
                    boolean flag;
                    Playlist playlist2;
                    Resources resources;
                    // A null filename still reads the flag, and savePlaylist then rejects it with
                    // ERROR_SAVING.
                    if (!"".equals(s3))
                        flag = intent.getBooleanExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    else
                        flag = false;
                    if (cancelRequested)
                    {
                        setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist1.playlistId);
                        return;
                    } else
                    if (playlist1 != null && (resources = getResources()) != null && (playlistExpander = new PlaylistBuilder(playlist1.playlistId, playlist1.title)) != null)
                    {
                        String as[] = resources.getStringArray(i);
                        String as1[] = resources.getStringArray(j);
                        String as2[] = resources.getStringArray(k);
                        String as3[] = resources.getStringArray(i1);
                        playlistExpander.folderId = playlist1.folderId;
                        playlistExpander.category = playlist1.category;
                        playlistExpander.description = playlist1.description;
                        playlistExpander.thumbnailUrl = playlist1.thumbnailUrl;
                        playlist2 = playlistExpander.setTracks(as, as1, as2, as3).build();
                    } else
                    {
                        playlist2 = null;
                    }
                    if (playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
                        broadcastError(null, s2);
                        return;
                    }
                    if (playlist2 != null)
                    {
                        setStatus(PlaylistManagerStatus.EXPANDED);
                        // AudioService is given the source playlist, while currentPlaylist becomes
                        // the built one.
                        AudioService.onPlaylistExpanded(playlist1);
                        if (playlist2 != null)
                        {
                            Intent intent4 = new Intent();
                            intent4.setAction("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent4.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = playlist2;
                            intent4.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.PLAYLIST_ID", playlist2.playlistId);
                            broadcastManager.sendBroadcast(intent4);
                        }
                        // Saving moves the status on from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        if (flag)
                        {
                            savePlaylist(playlist2, s3);
                            return;
                        }
                    } else
                    {
                        setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
                        broadcastError(null, s2);
                        return;
                    }
                } else
                {
                    setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else
            if ("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.action.SAVE".equals(s))
            {
                setStatus(PlaylistManagerStatus.SAVING);
                // A null current playlist ends as ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME"));
                return;
            } else
            {
                // Cancelling is handled in onStartCommand.
                "com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.action.CANCEL".equals(s);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // Runs on the main thread while a worker intent may still be running, so the flags are set
        // here instead of waiting in the queue.
        if (intent != null && "com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            // cancelRequested belongs to this instance, and a fresh instance starts with it false.
            cancelRequested = true;
            if (playlistStore != null)
                playlistStore.state = StoreState.CANCELLED;
            if (playlistExpander != null)
                playlistExpander.cancel();
            // stopSelf does not interrupt the onHandleIntent call in progress.
            stopSelf();
        }
        // The CANCEL intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, i, j);
    }
}
