package com.lmx.library.media;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the video pager library's NestRecyclerView (com.lmx.library.media, served by no
 * registry): the list placed inside a parent that takes the drags at the list's ends. RecyclerView
 * claims a drag only after its touch slop, so the parent's onInterceptTouchEvent gets them first.
 */
public class NestRecyclerView extends RecyclerView {

    public NestRecyclerView(Context context) {
        super(context);
    }
}
