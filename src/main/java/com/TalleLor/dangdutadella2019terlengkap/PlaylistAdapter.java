/*
 * Shows a Playlist in a RecyclerView and sends row taps and long presses back out by adapter
 * position. The playlist field is the state every method reads. A null playlist shows no rows.
 * setPlaylist swaps the playlist and rebinds all rows. Each RowHolder registers itself as its
 * view's click and context-menu listener, and passes the row's current adapter position to the
 * matching listener given to the constructor.
 */
package com.TalleLor.dangdutadella2019terlengkap;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One row a track: title, description, and a marker on the current track while it plays or is
 * paused. A tap plays the row, a long press opens its context menu.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ItemContextMenuListener {
        void onItemContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final ItemClickListener clickListener;
    private final ItemContextMenuListener contextMenuListener;
    Playlist playlist;

    public PlaylistAdapter(Context context, ItemClickListener clickListener, ItemContextMenuListener contextMenuListener, Playlist playlist) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Every row is rebound, not only changed ones, because a row's marker depends on the
        // playlist's current index and playback state as well as its own track.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null playlist counts as empty, so onBindViewHolder is never reached and never
        // dereferences it.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(R.layout.audio_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = playlist.trackAt(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // A null or empty description is hidden with GONE rather than left blank, so the row takes
        // no space for it.
        holder.description.setVisibility(item.description != null && item.description.length() > 0 ? View.VISIBLE : View.GONE);
        // The marker stays empty for every row but the current one, and for the current one too
        // unless the state is Playing or Paused.
        String marker = "";
        if (playlist.isCurrentIndex(position)) {
            if (playlist.playbackState == AudioService.PlaybackState.Playing) {
                marker = "\u25B6";
            } else if (playlist.playbackState == AudioService.PlaybackState.Paused) {
                marker = "\u2016";
            }
        }
        holder.marker.setText(marker);
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView marker;
        final TextView title;
        final TextView description;

        RowHolder(View view) {
            super(view);
            marker = (TextView) view.findViewById(R.id.row_marker);
            title = (TextView) view.findViewById(R.id.row_title);
            description = (TextView) view.findViewById(R.id.row_description);
            view.setOnClickListener(this);
            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being removed,
            // and it is passed on as it is.
            clickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // The listener adds its own items to the menu the framework is building for this row.
            contextMenuListener.onItemContextMenu(menu, getAdapterPosition());
        }
    }
}
