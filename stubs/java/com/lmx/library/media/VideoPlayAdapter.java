package com.lmx.library.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the video pager library's adapter (com.lmx.library.media, served by no registry):
 * a RecyclerView adapter that is told which page became current.
 */
public abstract class VideoPlayAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Called once each time a page settles as the current one, the first page included.
     */
    public abstract void onPageSelected(int itemPosition, View itemView);
}
