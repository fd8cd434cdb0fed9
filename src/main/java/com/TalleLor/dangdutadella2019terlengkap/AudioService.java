package com.TalleLor.dangdutadella2019terlengkap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays one playlist with a MediaPlayer, bound by the playlist screen and started with the PLAY,
 * PAUSE, STOP, PREVIOUS and NEXT actions. Every change of state, track or position is announced as
 * a local broadcast, and the list's playbackState follows the player so its rows can mark it.
 */
public class AudioService extends Service {
    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    private static final String ACTION_PREFIX = "com.ExampleDev.dangdutadella2019terlengkap.audio.action.";
    private static final String BROADCAST_PREFIX = "com.ExampleDev.dangdutadella2019terlengkap.broadcast.";
    private static final String EXTRA_PREFIX = "com.ExampleDev.dangdutadella2019terlengkap.extra.";
    private static final String CHANNEL_ID = "audio_playback";

    /**
     * the running service, for the playlist manager's static calls; null while none runs
     */
    private static volatile AudioService instance;

    /**
     * the track to play once the list asked for by a PLAY intent has loaded; see setAutoPlay
     */
    int startTrack;
    /**
     * true while a PLAY intent waits for its list to load; a client that hands over its own list
     * clears it, so a late load no longer takes over
     */
    private boolean autoPlay;
    private String pendingPlaylistId;
    private Playlist playlist;
    private PlaybackState state = PlaybackState.Stopped;
    private AudioItem currentItem;
    private boolean streaming;
    private boolean created;
    private int playerType;
    private MediaPlayer player;
    private Handler handler;
    private LocalBroadcastManager broadcastManager;
    private AudioCacheService cacheService;
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    /**
     * called by the playlist manager on its worker thread with every list it loads; the one a PLAY
     * intent waits for is played on the main thread
     */
    static void onPlaylistLoaded(final Playlist playlist) {
        final AudioService service = instance;
        if (service != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (service.autoPlay && playlist != null && ObjectUtils.equal(service.pendingPlaylistId, playlist.playlistId)) {
                        service.autoPlay = false;
                        service.setPlaylist(playlist);
                        service.playRequested(service.startTrack);
                    }
                }
            });
        }
    }

    /**
     * called by the playlist manager on its worker thread with the source of a list it rebuilt; the
     * playing list of that id takes the source's playback and repeat modes
     */
    static void onPlaylistExpanded(final Playlist source) {
        final AudioService service = instance;
        if (service != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    Playlist playing = service.playlist;
                    if (playing != null && playing.isSameAs(source)) {
                        playing.playbackMode = source.playbackMode;
                        playing.repeatMode = source.repeatMode;
                    }
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        created = true;
        handler = new Handler(Looper.getMainLooper());
        broadcastManager = LocalBroadcastManager.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_playback_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // the cache tells which remote tracks have a downloaded file to play instead
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        unbindService(cacheConnection);
        created = false;
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            playerType = intent.getIntExtra(EXTRA_PREFIX + "PLAYER_TYPE", playerType);
            int index = intent.getIntExtra(EXTRA_PREFIX + "TRACK_INDEX", -1);
            String playlistId = intent.getStringExtra(EXTRA_PREFIX + "PLAYLIST_ID");
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PREFIX + "PLAYLIST_LOAD_INTENT");
            if (playlistId != null && loadIntent != null && (playlist == null || !playlistId.equals(playlist.playlistId))) {
                // the track is of a list this service does not hold: the manager loads it and
                // onPlaylistLoaded plays it
                pendingPlaylistId = playlistId;
                startTrack = index;
                autoPlay = true;
                try {
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    autoPlay = false;
                }
            } else {
                playRequested(index);
            }
        } else if (getPauseAction().equals(action)) {
            if (state == PlaybackState.Playing) {
                player.pause();
                storeResumePosition(player.getCurrentPosition());
                setState(PlaybackState.Paused);
                stopForeground(true);
            }
        } else if (getStopAction().equals(action)) {
            stopPlayback();
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null && playlist.previous()) {
                play(playlist.currentIndex());
            }
        } else if (getNextAction().equals(action)) {
            if (playlist != null && playlist.advance(Playlist.AdvanceReason.MANUAL)) {
                play(playlist.currentIndex());
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * plays a track of the list, or with -1 its current track or else the first in play order; the
     * paused track resumes where it was
     */
    private void playRequested(int index) {
        if (playlist == null) {
            return;
        }
        if (!playlist.isValidIndex(index)) {
            if (!playlist.isValidIndex(playlist.currentIndex())) {
                // from no current track a step on lands on the first in play order
                playlist.advance(Playlist.AdvanceReason.MANUAL);
            }
            index = playlist.currentIndex();
        }
        if (state == PlaybackState.Paused && AudioItem.isSameTrack(playlist.trackAt(index), currentItem)) {
            playlist.setCurrentIndex(index);
            player.start();
            setState(PlaybackState.Playing);
            startForeground(R.id.audio_playback_notification, buildNotification());
        } else {
            play(index);
        }
    }

    /**
     * makes the track current and prepares it: an asset from the app's assets, a remote file from
     * the cache's copy when there is one, else streamed from its url
     */
    private void play(int index) {
        playlist.setCurrentIndex(index);
        AudioItem item = playlist.currentTrack();
        if (item == null) {
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // a cached track starts where it was left; the cache's empty item of any
                    // other track holds 0
                    int resumePosition = cacheService != null ? cacheService.getItem(currentItem.url).resumePosition : 0;
                    if (resumePosition > 0) {
                        mp.seekTo(resumePosition);
                    }
                    mp.start();
                    setState(PlaybackState.Playing);
                    startForeground(R.id.audio_playback_notification, buildNotification());
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // a track played to its end starts from the beginning next time
                    storeResumePosition(0);
                    currentItem = null;
                    // the list's repeat mode and play order pick the next track, or none
                    if (playlist != null && playlist.advance(Playlist.AdvanceReason.COMPLETED)) {
                        play(playlist.currentIndex());
                    } else {
                        stopPlayback();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    fail(currentItem);
                    return true;
                }
            });
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    Intent intent = new Intent(BROADCAST_PREFIX + "POSITION_CHANGED");
                    intent.putExtra(EXTRA_PREFIX + "SEEK_POSITION", mp.getCurrentPosition());
                    send(intent);
                }
            });
        }
        storeResumePosition(getPosition());
        player.reset();
        currentItem = item;
        streaming = false;
        try {
            if (item.isAsset()) {
                String folder = playlist.folder;
                AssetFileDescriptor fd = getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + item.url : item.url);
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
            } else {
                String path = cachedPath(item.url);
                streaming = path == null;
                player.setDataSource(streaming ? item.url : path);
            }
        } catch (IOException e) {
            e.printStackTrace();
            fail(item);
            return;
        }
        setState(PlaybackState.Preparing);
        send(new Intent(BROADCAST_PREFIX + "TRACK_CHANGED"));
        Intent text = new Intent(BROADCAST_PREFIX + "NOW_PLAYING_TEXT_CHANGED");
        text.putExtra(EXTRA_PREFIX + "NOW_PLAYING_TEXT", item.title);
        send(text);
        player.prepareAsync();
    }

    /**
     * the cache's file for the url when it has one on disk, else null
     */
    private String cachedPath(String url) {
        if (cacheService != null && cacheService.isCached(url)) {
            String path = cacheService.getCacheFilePath(cacheService.getPath(url));
            if (new File(path).isFile()) {
                return path;
            }
        }
        return null;
    }

    private void stopPlayback() {
        storeResumePosition(getPosition());
        if (player != null) {
            player.reset();
        }
        currentItem = null;
        streaming = false;
        setState(PlaybackState.Stopped);
        stopForeground(true);
        stopSelf();
    }

    /**
     * stores where the current track is left; the cache keeps it only for a track it has, and -1
     * (not prepared) stores nothing
     */
    private void storeResumePosition(int position) {
        if (position >= 0 && cacheService != null && currentItem != null) {
            cacheService.setResumePosition(currentItem.url, position);
        }
    }

    /**
     * stops and tells the screen that the item could not be played
     */
    private void fail(AudioItem item) {
        String title = item != null ? item.title : "";
        stopPlayback();
        Intent intent = new Intent(BROADCAST_PREFIX + "ERROR");
        intent.putExtra(EXTRA_PREFIX + "ERROR_MESSAGE", getString(R.string.error_playing_track, title));
        send(intent);
    }

    private void setState(PlaybackState state) {
        this.state = state;
        if (playlist != null) {
            playlist.playbackState = state;
        }
        Intent intent = new Intent(BROADCAST_PREFIX + "STATE_CHANGED");
        intent.putExtra(EXTRA_PREFIX + "STATE", state.name());
        intent.putExtra(EXTRA_PREFIX + "PLAYER_TYPE", playerType);
        send(intent);
    }

    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * the track's title over the list's; a tap opens the list's screen
     */
    private Notification buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getTrackTitle())
                .setContentText(playlist != null ? playlist.title : null)
                .setOngoing(true)
                .setShowWhen(false);
        if (playlist != null && playlist.ownerClassName != null) {
            Intent intent = new Intent().setClassName(this, playlist.ownerClassName).putExtra("fromNotification", true);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        }
        return builder.build();
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * false drops a PLAY intent's wait for its list, see autoPlay
     */
    void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    PlaybackState getPlaybackState() {
        return state;
    }

    boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /**
     * created and not paused
     */
    boolean isActive() {
        return created && state != PlaybackState.Paused;
    }

    /**
     * true only while a track plays or waits from its url rather than from a file
     */
    boolean isStreaming() {
        return streaming;
    }

    boolean hasTrack() {
        return currentItem != null;
    }

    String getTrackTitle() {
        return currentItem != null ? currentItem.title : "";
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * milliseconds into the track, -1 until it is prepared
     */
    int getPosition() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused ? player.getCurrentPosition() : -1;
    }

    /**
     * the track's length in milliseconds, -1 until it is prepared
     */
    int getDuration() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused ? player.getDuration() : -1;
    }

    /**
     * seeks the prepared track; a POSITION_CHANGED broadcast follows when the seek is done
     */
    void seekTo(int position) {
        if (state == PlaybackState.Playing || state == PlaybackState.Paused) {
            player.seekTo(position);
        }
    }

    Playlist.PlaybackMode getPlaybackMode() {
        return playlist != null ? playlist.playbackMode : Playlist.PlaybackMode.SEQUENTIAL;
    }

    Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    String getPlayAction() {
        return ACTION_PREFIX + "PLAY";
    }

    String getPauseAction() {
        return ACTION_PREFIX + "PAUSE";
    }

    String getStopAction() {
        return ACTION_PREFIX + "STOP";
    }

    String getPreviousAction() {
        return ACTION_PREFIX + "PREVIOUS";
    }

    String getNextAction() {
        return ACTION_PREFIX + "NEXT";
    }
}
