package com.TalleLor.dangdutadella2019terlengkap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** SKELETON: to be written */
public class AudioService extends Service {
    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    int startTrack;
    private Playlist playlist;

    static void onPlaylistLoaded(Playlist playlist) { }
    static void onPlaylistExpanded(Playlist playlist) { }

    @Override
    public IBinder onBind(Intent intent) { return new ServiceBinder<AudioService>(this); }

    Playlist getPlaylist() { return playlist; }
    void setPlaylist(Playlist playlist) { this.playlist = playlist; }
    void setAutoPlay(boolean autoPlay) { }
    PlaybackState getPlaybackState() { return PlaybackState.Stopped; }
    boolean isPlaying() { return false; }
    boolean isPaused() { return false; }
    boolean isActive() { return true; }
    boolean isStreaming() { return false; }
    boolean hasTrack() { return false; }
    String getTrackTitle() { return ""; }
    AudioItem getCurrentItem() { return null; }
    int getPosition() { return -1; }
    int getDuration() { return -1; }
    void seekTo(int position) { }
    Playlist.PlaybackMode getPlaybackMode() { return Playlist.PlaybackMode.SEQUENTIAL; }
    Playlist.RepeatMode getRepeatMode() { return Playlist.RepeatMode.OFF; }
    void setRepeatMode(Playlist.RepeatMode mode) { }
    String getPlayAction() { return "com.ExampleDev.dangdutadella2019terlengkap.audio.action.PLAY"; }
    String getPauseAction() { return "com.ExampleDev.dangdutadella2019terlengkap.audio.action.PAUSE"; }
    String getStopAction() { return "com.ExampleDev.dangdutadella2019terlengkap.audio.action.STOP"; }
    String getPreviousAction() { return "com.ExampleDev.dangdutadella2019terlengkap.audio.action.PREVIOUS"; }
    String getNextAction() { return "com.ExampleDev.dangdutadella2019terlengkap.audio.action.NEXT"; }
}
