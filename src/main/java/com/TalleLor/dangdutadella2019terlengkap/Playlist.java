package com.TalleLor.dangdutadella2019terlengkap;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one list with its cursor and play order. The cursor is an index into tracks; in
 * shuffle mode previous and advance walk shuffleOrder instead of the rows.
 */
public class Playlist {
    public enum PlaybackMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum BuildMode { AUTOMATIC, MANUAL }

    /**
     * MANUAL is a user's next, COMPLETED the end of a track
     */
    public enum AdvanceReason { MANUAL, COMPLETED }

    List<AudioItem> tracks = new ArrayList<>();
    List<Integer> shuffleOrder;
    PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
    String playlistId;
    String ownerClassName;
    String title;
    String folder;
    BuildMode buildMode = BuildMode.AUTOMATIC;
    PlaylistBuilder.SourceKind sourceKind = PlaylistBuilder.SourceKind.RESOURCES;
    String folderId;
    String category;
    String description;
    String thumbnailUrl;
    private int current = -1;

    Playlist() {
    }

    /**
     * the list a store has read from its file
     */
    Playlist(PlaylistStore store, Context context) throws IOException {
        try {
            JSONObject json = store.json;
            playlistId = json.optString("playlistId", null);
            ownerClassName = json.optString("ownerClassName", null);
            title = json.optString("title", null);
            folder = json.optString("folder", null);
            folderId = json.optString("folderId", null);
            category = json.optString("category", null);
            description = json.optString("description", null);
            thumbnailUrl = json.optString("thumbnailUrl", null);
            buildMode = BuildMode.valueOf(json.getString("buildMode"));
            sourceKind = PlaylistBuilder.SourceKind.valueOf(json.getString("sourceKind"));
            playbackMode = PlaybackMode.valueOf(json.getString("playbackMode"));
            repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            JSONArray items = json.getJSONArray("tracks");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                AudioItem track = new AudioItem(item.optString("title", ""), item.getString("url"),
                        item.optString("description", ""), AudioItem.Source.valueOf(item.getString("source")));
                track.album = item.optString("album", null);
                track.artist = item.optString("artist", null);
                track.year = item.optString("year", null);
                tracks.add(track);
            }
            JSONArray order = json.optJSONArray("shuffleOrder");
            if (order != null) {
                shuffleOrder = new ArrayList<>();
                for (int i = 0; i < order.length(); i++) {
                    shuffleOrder.add(order.getInt(i));
                }
            }
            current = json.optInt("currentIndex", -1);
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Broken playlist file", e);
        }
    }

    /**
     * Nothing to set up beyond loading this class and its enums; called before lists are compared
     * field by field.
     */
    static void prepare() {
    }

    /**
     * true when the context's screen keeps its list through its own playlist manager, the service
     * "&lt;screen class&gt;_PlaylistManager" of this package
     */
    static boolean hasSavedPlaylist(Context context) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, context.getClass().getName() + "_PlaylistManager"), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * lists with the same id are the same list, whatever their tracks or modes
     */
    public boolean isSameAs(Playlist other) {
        return other != null && playlistId != null && playlistId.equals(other.playlistId);
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    public AudioItem trackAt(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public String urlAt(int index) {
        AudioItem item = trackAt(index);
        return item != null ? item.url : null;
    }

    public int currentIndex() {
        return current;
    }

    public AudioItem currentTrack() {
        return trackAt(current);
    }

    public void setCurrentIndex(int index) {
        current = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        return isValidIndex(index) && index == current;
    }

    /**
     * the rows in play order: shuffleOrder in shuffle mode, else 0, 1, 2…
     */
    private List<Integer> playOrder() {
        if (playbackMode == PlaybackMode.SHUFFLE) {
            if (shuffleOrder == null || shuffleOrder.size() != tracks.size()) {
                shuffle();
            }
            return shuffleOrder;
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            order.add(i);
        }
        return order;
    }

    /**
     * moves the cursor one back in play order, from the first to the last; false when empty
     */
    public boolean previous() {
        List<Integer> order = playOrder();
        if (order.isEmpty()) {
            return false;
        }
        int position = order.indexOf(current);
        current = order.get(position <= 0 ? order.size() - 1 : position - 1);
        return true;
    }

    /**
     * Moves the cursor on in play order. A finished track is played again with ONE_TRACK. Past
     * the last track the list wraps to the first with ALL_TRACKS or on a user's next; otherwise
     * the cursor stays and false says the list has ended.
     */
    public boolean advance(AdvanceReason reason) {
        List<Integer> order = playOrder();
        if (order.isEmpty()) {
            return false;
        }
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(current)) {
            return true;
        }
        int position = order.indexOf(current) + 1;
        if (position >= order.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS && reason != AdvanceReason.MANUAL) {
                return false;
            }
            position = 0;
        }
        current = order.get(position);
        return true;
    }

    /**
     * a new random play order that starts with the current track
     */
    public void shuffle() {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            order.add(i);
        }
        Collections.shuffle(order);
        if (isValidIndex(current)) {
            order.remove(Integer.valueOf(current));
            order.add(0, current);
        }
        shuffleOrder = order;
    }

    JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("playlistId", playlistId).put("ownerClassName", ownerClassName).put("title", title)
                    .put("folder", folder).put("folderId", folderId).put("category", category)
                    .put("description", description).put("thumbnailUrl", thumbnailUrl)
                    .put("buildMode", buildMode.name()).put("sourceKind", sourceKind.name())
                    .put("playbackMode", playbackMode.name()).put("repeatMode", repeatMode.name())
                    .put("currentIndex", current);
            JSONArray items = new JSONArray();
            for (AudioItem track : tracks) {
                items.put(new JSONObject().put("title", track.title).put("url", track.url)
                        .put("description", track.description).put("album", track.album)
                        .put("artist", track.artist).put("year", track.year).put("source", track.source.name()));
            }
            json.put("tracks", items);
            if (shuffleOrder != null) {
                json.put("shuffleOrder", new JSONArray(shuffleOrder));
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds a list from the four track arrays of a screen (files, titles, descriptions, types).
     * cancel() may be called from another thread; the caller checks isCancelled() after build.
     */
    public static class PlaylistBuilder {
        public enum SourceKind { RESOURCES, FILES, FOLDER }

        String playlistId;
        String title;
        String ownerClassName;
        String folder;
        String folderId;
        String category;
        String description;
        String thumbnailUrl;
        SourceKind sourceKind = SourceKind.RESOURCES;
        BuildMode buildMode = BuildMode.AUTOMATIC;
        PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;
        RepeatMode repeatMode = RepeatMode.OFF;
        private final List<AudioItem> tracks = new ArrayList<>();
        private volatile boolean cancelled;

        /**
         * a list titled like the activity that builds it
         */
        PlaylistBuilder(Context context) {
            if (context instanceof Activity) {
                title = String.valueOf(((Activity) context).getTitle());
            }
        }

        PlaylistBuilder(String playlistId, String title) {
            this.playlistId = playlistId;
            this.title = title;
        }

        /**
         * one track a file; a missing title or description is empty, a missing type an asset
         */
        PlaylistBuilder setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            for (int i = 0; i < files.length && !cancelled; i++) {
                tracks.add(new AudioItem(i < titles.length ? titles[i] : "", files[i],
                        i < descriptions.length ? descriptions[i] : "",
                        AudioItem.Source.fromType(i < types.length ? types[i] : null)));
            }
            return this;
        }

        void cancel() {
            cancelled = true;
        }

        boolean isCancelled() {
            return cancelled;
        }

        Playlist build() {
            Playlist playlist = new Playlist();
            playlist.playlistId = playlistId;
            playlist.title = title;
            playlist.ownerClassName = ownerClassName;
            playlist.folder = folder;
            playlist.folderId = folderId;
            playlist.category = category;
            playlist.description = description;
            playlist.thumbnailUrl = thumbnailUrl;
            playlist.sourceKind = sourceKind;
            playlist.buildMode = buildMode;
            playlist.playbackMode = playbackMode;
            playlist.repeatMode = repeatMode;
            playlist.tracks.addAll(tracks);
            if (playbackMode == PlaybackMode.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        }
    }

    /**
     * A list as JSON in the app's files, with the time it was saved. state tells a running load or
     * save, and CANCELLED asks it to stop.
     */
    public static class PlaylistStore {
        public enum StoreState { LOADING, SAVING, SAVED, FAILED, CANCELLED }

        volatile StoreState state;
        long timestamp;
        JSONObject json;

        PlaylistStore() {
        }

        PlaylistStore(Playlist playlist) {
            json = playlist.toJson();
        }

        boolean isCancelled() {
            return state == StoreState.CANCELLED;
        }

        /**
         * reads the named file; a file that is not a saved list fails with IOException
         */
        void load(Context context, String name) throws FileNotFoundException, IOException {
            state = StoreState.LOADING;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = context.openFileInput(name)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); ) {
                    bytes.write(buffer, 0, n);
                }
            }
            if (isCancelled()) {
                return;
            }
            try {
                json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                timestamp = json.getLong("timestamp");
            } catch (JSONException e) {
                state = StoreState.FAILED;
                throw new IOException("Broken playlist file " + name, e);
            }
            if (!isCancelled()) {
                state = StoreState.SAVED;
            }
        }

        /**
         * writes the list, stamped with the time of writing
         */
        void writeTo(DataOutputStream out) throws IOException {
            timestamp = System.currentTimeMillis();
            try {
                json.put("timestamp", timestamp);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
