/*
 * RecyclerView adapter that reports zero items, so a RecyclerView using it shows nothing and never
 * calls onCreateViewHolder or onBindViewHolder. SpecialViewHolder only wraps the item view passed
 * to it.
 */
package com.jaltano.wallpaper.home.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpecialAdapger extends RecyclerView.Adapter {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    private class SpecialViewHolder extends RecyclerView.ViewHolder{

        public SpecialViewHolder(View itemView) {
            super(itemView);
        }
    }
}
