/*
 * Shows a list of Channel items as rows with the channel name, a logo loaded by Glide and a name
 * text that stays visible until the logo arrives, and reports taps to an OnChannelClickListener
 * with the channel and its position. The adapter keeps its own copy of the list. updateData diffs
 * a snapshot of that copy against the new list on a worker thread, then on the main thread swaps
 * the contents and dispatches the diff so that only changed rows rebind. Rows are recycled, so
 * each bind resets the visibility that an earlier bind or logo load may have changed, and
 * recycling a row cancels its pending logo load.
 */
package com.welredex.livetvoldversionsupport;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    /**
     * Owned by the adapter and changed in place only by updateData's main-thread step, so clicks
     * and binds always index the list that the last dispatched diff described.
     */
    private List<Channel> channels;
    private OnChannelClickListener listener;
    /**
     * Incremented by each updateData call; each call captures its own number so that a finished
     * diff can tell whether a newer call has since replaced it.
     */
    private int updateCount;

    public ChannelAdapter(List<Channel> channels, OnChannelClickListener listener) {
        // Copied so that later changes the caller makes to its own list cannot alter rows without
        // a notify call.
        this.channels = new ArrayList<>(channels);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel, parent, false);
        ViewHolder holder = new ViewHolder(view);
        
        // Set click listener once in create
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, because a
                // dispatched diff can move a row without rebinding it; NO_POSITION means the
                // holder no longer maps to an item, so the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onChannelClick(channels.get(pos), pos);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Channel channel = channels.get(position);
        holder.tvName.setText(channel.getName());

        String logoUrl = channel.getLogoUrl();
        
        // Show text as a fallback/placeholder immediately
        holder.tvLogoPlaceholder.setVisibility(View.VISIBLE);
        holder.tvLogoPlaceholder.setText(channel.getName());

        if (logoUrl != null && !logoUrl.trim().isEmpty()) {
            // Made visible again because an earlier bind with no URL may have hidden this recycled
            // view.
            holder.ivLogo.setVisibility(View.VISIBLE);
            
            // The logo is cached on disk in both source and decoded form, decoded at 160 by 160
            // px, and set without animation or transformation; on failure the system error icon
            // replaces it.
            Glide.with(holder.itemView.getContext())
                .load(logoUrl)
                .dontAnimate()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(android.R.color.transparent)
                .error(android.R.drawable.stat_notify_error)
                .priority(Priority.IMMEDIATE)
                .override(160, 160)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide still place the error drawable into ivLogo.
                        return false; // Keep showing text fallback above
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Hide the text once the real logo has successfully loaded
                        holder.tvLogoPlaceholder.setVisibility(View.GONE);
                        // Returning false lets Glide set the drawable on ivLogo as usual.
                        return false;
                    }
                })
                .into(holder.ivLogo);
        } else {
            // No URL provided at all, just keep the text visible and hide empty ImageView
            holder.ivLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Clearing cancels a load still in flight, so a late result cannot land in the reused view
        // and its listener cannot hide the placeholder text of the next bind.
        super.onViewRecycled(holder);
        // Clear the Glide request from the ImageView
        Glide.with(holder.ivLogo.getContext()).clear(holder.ivLogo);
    }

    private void showPlaceholder(ViewHolder holder, String channelName) {
        // Unused; onBindViewHolder sets the placeholder directly
        holder.tvLogoPlaceholder.setVisibility(View.VISIBLE);
        holder.tvLogoPlaceholder.setText(channelName);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * The diff runs against a copy of the current list, off the main thread. The swap and the
     * dispatch then happen together on the main thread, for the latest call only.
     */
    public void updateData(final List<Channel> newChannels) {
        // A snapshot, so the background diff compares two fixed lists even if the adapter's list
        // changes before the diff ends.
        final List<Channel> oldChannels = new ArrayList<>(channels);
        final int update = ++updateCount;
        // Run DiffUtil calculation on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() { return oldChannels.size(); }

                    @Override
                    public int getNewListSize() { return newChannels.size(); }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        // The stream URL is the identity of a channel: if a renamed channel keeps
                        // its URL, the diff reports a change and the row rebinds in place, rather
                        // than a removal plus an insertion.
                        return oldChannels.get(oldItemPosition).getStreamUrl().equals(newChannels.get(newItemPosition).getStreamUrl());
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        Channel oldChannel = oldChannels.get(oldItemPosition);
                        Channel newChannel = newChannels.get(newItemPosition);
                        // Only the name and logo count as content, so a change to any other field
                        // keeps the old row without rebinding.
                        return oldChannel.getName().equals(newChannel.getName()) &&
                               oldChannel.getLogoUrl().equals(newChannel.getLogoUrl());
                    }
                });

                // Post the UI update back to the Main Thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A call made since diffs from the same old list, so its result replaces
                        // this one.
                        if (update != updateCount) return;
                        // Clearing and refilling keeps the same list object that the click
                        // listeners and onBindViewHolder read.
                        channels.clear();
                        channels.addAll(newChannels);
                        // The dispatch follows the swap so the notify calls describe the contents
                        // that the bind then reads.
                        diffResult.dispatchUpdatesTo(ChannelAdapter.this);
                    }
                });
            }
        }).start();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivLogo;
        TextView tvName;
        TextView tvLogoPlaceholder;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are looked up once per inflated row and reused on every bind.
            ivLogo = itemView.findViewById(R.id.ivLogo);
            tvName = itemView.findViewById(R.id.tvName);
            tvLogoPlaceholder = itemView.findViewById(R.id.tvLogoPlaceholder);
        }
    }

    public interface OnChannelClickListener {
        void onChannelClick(Channel channel, int position);
    }
}
