/*
 * An IntentService that loads, expands and saves playlists on its worker thread. It reports each
 * step in two ways: it persists a PlaylistManagerStatus in SharedPreferences, which the static
 * helpers can read from any context, and it sends local broadcasts. A static field holds the
 * current Playlist, which is shared with callers through getCurrentPlaylist and
 * setCurrentPlaylist. LOAD sets it from a file. EXPAND replaces it with a playlist built from
 * resource string arrays and can then save it. SAVE writes it to a file. A CANCEL intent is
 * handled on the main thread in onStartCommand: it raises a flag and cancels the live store and
 * builder, and the worker checks these after loading or expanding. The fields touched by both
 * threads are volatile.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.TalleLor.dangdutadella2019terlengkap.Playlist.PlaylistBuilder;
import com.TalleLor.dangdutadella2019terlengkap.Playlist.PlaylistBuilder.SourceKind;
import com.TalleLor.dangdutadella2019terlengkap.Playlist.PlaylistStore;
import com.TalleLor.dangdutadella2019terlengkap.Playlist.PlaylistStore.StoreState;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio582631_PlaylistManager extends IntentService
{
    /**
     * This field is static, so it outlives each service instance. It is replaced after a
     * successful load or expand, and EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * It is set on the main thread by onStartCommand and read on the worker thread. No shown code
     * sets it back to false for this instance.
     */
    private volatile boolean cancelRequested;
    /**
     * A new builder is created for each EXPAND. It is held in a field so that onStartCommand and
     * onDestroy can cancel it from the main thread.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * It is replaced on each load or save and kept in a field so that a CANCEL or onDestroy can
     * mark it CANCELLED.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * This is the in-memory copy of the last status. broadcastError reads it, and setStatus also
     * persists it.
     */
    private volatile PlaylistManagerStatus status;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.action.LOAD", null, context, Audio582631_PlaylistManager.class);
        intent.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the stored playlist, or null. Along the way it sets FRESH, STALE, NOT_FOUND or
     * ERROR_LOADING. The store is put in the field before load runs so that a CANCEL can reach it
     * during the read.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        playlistStore = new PlaylistStore();
        Playlist playlist;
        if (playlistStore != null) {
            try
            {
                // The time is taken before the load, so the age is measured from when loading
                // started.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled store, or one whose load failed, yields null and sets no status
                // here.
                if (playlistStore.isCancelled() || playlistStore.state == StoreState.FAILED)
                {
                    playlist = null;
                } else
                {
                    long age = now - playlistStore.timestamp;
                    // A max age of 0 or less accepts any timestamp. Otherwise the age must fall
                    // within [0, maxAgeMillis]. For example, a file saved 2 hours ago passes a
                    // one-day limit, while a timestamp in the future gives a negative age and is
                    // treated as STALE.
                    if (maxAgeMillis <= 0L || age >= 0L && age <= maxAgeMillis)
                    {
                        playlist = new Playlist(playlistStore, this);
                        setStatus(PlaylistManagerStatus.FRESH);
                        // AudioService is told before onHandleIntent sends the PLAYLIST_LOADED
                        // broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else
                    {
                        playlist = null;
                        setStatus(PlaylistManagerStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to be reported as NOT_FOUND and not as ERROR_LOADING.
                setStatus(PlaylistManagerStatus.NOT_FOUND);
                return null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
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
     * Reads the persisted status name and falls back to UNKNOWN when none is stored. Because the
     * value lives in preferences, it shows the last status set by any instance, even after the
     * service has stopped.
     */
    static PlaylistManagerStatus readStatus(ContextWrapper context)
    {
        PlaylistManagerStatus status;
        SharedPreferences preferences = context.getSharedPreferences("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager", Context.MODE_PRIVATE);
        status = PlaylistManagerStatus.UNKNOWN;
        if (preferences != null && preferences.contains("STATUS"))
            status = PlaylistManagerStatus.valueOf(preferences.getString("STATUS", PlaylistManagerStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Every action and broadcast action string in this class begins with this prefix. The extra
     * keys use a different prefix.
     */
    public static String getActionPrefix() {
        return "com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename; without them it goes straight to
     * ERROR_SAVING and an error broadcast. The store's state moves from SAVING to SAVED or FAILED.
     * On success the status becomes SAVED and a PLAYLIST_SAVED broadcast carries the filename. Any
     * IOException ends as ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistManagerStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null)
                return;
            try {
                DataOutputStream out = null;
                playlistStore.state = StoreState.SAVING;
                try {
                    // An existing file of the same name is replaced.
                    out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
                    playlistStore.writeTo(out);
                    playlistStore.state = StoreState.SAVED;
                } catch (IOException e) {
                    playlistStore.state = StoreState.FAILED;
                    throw e;
                } finally {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                }
                setStatus(PlaylistManagerStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME", filename);
                broadcastManager.sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistManagerStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is updated first so that a broadcastError that follows sends this status. commit
     * writes synchronously, so readStatus sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistManagerStatus status)
    {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The current status is always included. The filename and playlist id are added only when they
     * are non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Like the two helpers below, this checks the persisted status and not the in-memory field.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistManagerStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistManagerStatus status = readStatus(context);
        return status == PlaylistManagerStatus.LOADING || status == PlaylistManagerStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistManagerStatus status = readStatus(context);
        return status == PlaylistManagerStatus.SAVING || status == PlaylistManagerStatus.EXPANDING;
    }

    /**
     * The name passed to super names the worker thread. The status starts as UNKNOWN in memory
     * only, and the preferences are not touched until setStatus runs.
     */
    public Audio582631_PlaylistManager()
    {
        super("Audio582631_PlaylistManager");
        status = PlaylistManagerStatus.UNKNOWN;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast uses this manager, so broadcasting is possible only after onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Stop any work that is still running, unless a save is in progress.
        if (status != PlaylistManagerStatus.SAVING && playlistStore != null && (playlistStore.state == StoreState.LOADING || playlistStore.state == StoreState.SAVING))
            playlistStore.state = StoreState.CANCELLED;
        // The builder is cancelled only when its source kind is FILES or FOLDER.
        if (playlistExpander != null && (playlistExpander.sourceKind == SourceKind.FILES || playlistExpander.sourceKind == SourceKind.FOLDER))
            playlistExpander.cancel();
        super.onDestroy();
    }

    /**
     * IntentService runs this on one worker thread, one intent at a time, and chooses the branch
     * by the action. Every LOAD and EXPAND path ends in exactly one broadcast. EXPAND with a save
     * adds the save's own broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        String action;
        String filename;
        if (intent != null)
        {
            action = intent.getAction();
            if ("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistManagerStatus.LOADING);
                filename = intent.getStringExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME");
                // The default is one day. Intents from createLoadIntent always pass 0.
                long maxAgeMillis = intent.getLongExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                // A null or empty filename fails at once with ERROR_LOADING, before any store is
                // created.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistManagerStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                Intent broadcast;
                // A CANCEL received during the load, a cancelled store, or a cancelled
                // expander all end as CANCELLED_LOADING, and any playlist built is dropped.
                if (cancelRequested || playlistStore != null && playlistStore.isCancelled() || playlistExpander != null && playlistExpander.isCancelled())
                {
                    setStatus(PlaylistManagerStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // currentPlaylist is replaced before the broadcast goes out, so a receiver that
                // calls getCurrentPlaylist gets the new playlist.
                if (playlist != null)
                {
                    if (playlist != null)
                    {
                        broadcast = new Intent();
                        broadcast.setAction("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcast.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME", filename);
                        broadcast.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.PLAYLIST_ID", playlist.playlistId);
                        broadcastManager.sendBroadcast(broadcast);
                        return;
                    }
                } else
                {
                    // The status extra carries whatever loadPlaylist left, for example STALE or
                    // NOT_FOUND.
                    broadcast = new Intent();
                    broadcast.setAction("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.STATUS", status.name());
                    broadcast.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(broadcast);
                    return;
                }
            } else
            if ("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.action.EXPAND".equals(action))
            {
                // EXPAND works on the current playlist. If none is set, it ends in ERROR_EXPANDING
                // with neither a filename nor an id.
                setStatus(PlaylistManagerStatus.EXPANDING);
                Playlist source = currentPlaylist;
                if (source != null)
                {
                    String playlistId = source.playlistId;
                    // All four ids must name string-array resources, and the arrays are handed to
                    // the builder as parallel lists of files, titles, descriptions and types.
                    int filesResId = intent.getIntExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = intent.getIntExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFilename = intent.getStringExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding;
                    Playlist expanded;
                    Resources resources;
                    // The save flag is read only when the filename is not empty. A null filename
                    // still passes this test, and savePlaylist then rejects it.
                    if (!"".equals(saveFilename))
                        saveAfterExpanding = intent.getBooleanExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    else
                        saveAfterExpanding = false;
                    if (cancelRequested)
                    {
                        setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.playlistId);
                        return;
                    } else
                    if (source != null && (resources = getResources()) != null && (playlistExpander = new PlaylistBuilder(source.playlistId, source.title)) != null)
                    {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] types = resources.getStringArray(typesResId);
                        playlistExpander.folderId = source.folderId;
                        playlistExpander.category = source.category;
                        playlistExpander.description = source.description;
                        playlistExpander.thumbnailUrl = source.thumbnailUrl;
                        expanded = playlistExpander.setTracks(files, titles, descriptions, types).build();
                    } else
                    {
                        expanded = null;
                    }
                    // A cancel that arrives during build wins over a built result, and the result
                    // is dropped.
                    if (playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    // On success, AudioService is told with the source playlist, and then
                    // currentPlaylist is replaced by the expanded one before the broadcast is
                    // sent.
                    if (expanded != null)
                    {
                        setStatus(PlaylistManagerStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(source);
                        if (expanded != null)
                        {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            broadcast.putExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.PLAYLIST_ID", expanded.playlistId);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // When a save follows, savePlaylist moves the status on to SAVING and then
                        // SAVED or ERROR_SAVING. The final persisted status is then a save status
                        // and not EXPANDED.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expanded, saveFilename);
                            return;
                        }
                    } else
                    {
                        setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                } else
                {
                    setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else
            if ("com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.action.SAVE".equals(action))
            {
                // Saves whatever is current. If no playlist is current, savePlaylist ends in
                // ERROR_SAVING.
                setStatus(PlaylistManagerStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.TalleLor.dangdutadella2019terlengkap.PlaylistManager.extra.FILENAME"));
                return;
            } else
            {
                // Cancelling is handled in onStartCommand.
                "com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.action.CANCEL".equals(action);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread before the intent is queued, so a CANCEL takes effect while
        // an earlier intent is still being handled on the worker thread. The CANCEL intent is
        // still passed to super, and onHandleIntent does nothing with it.
        if (intent != null && "com.TalleLor.dangdutadella2019terlengkap.Audio582631.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelRequested = true;
            if (playlistStore != null)
                playlistStore.state = StoreState.CANCELLED;
            if (playlistExpander != null)
                playlistExpander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
