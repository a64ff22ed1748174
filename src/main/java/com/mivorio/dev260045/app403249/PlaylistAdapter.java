/*
 * Adapts a Playlist to a list view: the count and items come from the playlist, and item ids are
 * just positions. Each row is inflated from the given layout once, then reused through a view
 * holder kept in its tag. The current track's row shows its title in bold with the launcher icon,
 * while other rows show normal text and no image. setPlaylist swaps the data and makes the view
 * redraw.
 */
package com.mivorio.dev260045.app403249;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows a playlist's items in the station's row layout: title, description, and the launcher
 * icon beside the current track.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutId;
    /**
     * setPlaylist can replace this, and it may be null, which shows an empty list.
     */
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist gives zero rows, so the list asks for no rows to draw.
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemViewHolder holder;
        // A new row must contain views with android.R.id.text1, text2 and icon; a recycled row
        // reuses its holder instead of looking those views up again.
        if (row == null) {
            row = inflater.inflate(rowLayoutId, parent, false);
            holder = new ItemViewHolder();
            holder.titleView = (android.widget.TextView) row.findViewById(android.R.id.text1);
            holder.subtitleView = (android.widget.TextView) row.findViewById(android.R.id.text2);
            holder.artworkView = (android.widget.ImageView) row.findViewById(android.R.id.icon);
            row.setTag(holder);
        } else {
            holder = (ItemViewHolder) row.getTag();
        }
        // Playlist.getItem returns null outside 0..size-1; positions below getCount are always
        // inside that range.
        AudioItem item = playlist.getItem(position);
        boolean current = playlist.isCurrentTrack(position);
        holder.titleView.setText(item.getTitle());
        holder.titleView.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        holder.subtitleView.setText(item.getDescription());
        if (current) {
            holder.artworkView.setImageResource(R.drawable.ic_launcher_icon);
        } else {
            // Clearing is needed because a recycled row may still show the icon from when it
            // displayed the current track.
            holder.artworkView.setImageDrawable(null);
        }
        return row;
    }
}
