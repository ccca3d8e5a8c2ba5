/*
 * Wraps an inner RecyclerView adapter, with an optional header row before its items and an
 * optional footer row after them. Positions map to the inner adapter by subtracting the header
 * count. With a header, 10 inner items and a footer there are 12 rows: position 0 is the header, 1
 * to 10 are inner items 0 to 9, and 11 is the footer. Header and footer use two reserved view
 * types and a FixedViewHolder that binding skips; every other type and every other bind goes to
 * the inner adapter.
 */
package com.jaltano.wallpaper.view.adpter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 包装Adapter: 在内部Adapter前后加头部和底部(加载更多)View.
 * 头部和底部在StaggeredGrid布局中占满一行.
 */
public class RefreshAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The reserved types sit at the bottom of the int range. The inner adapter must not return
     * either value, or its rows would be created from the header or footer view.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;//头部HeadView
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;//底部FootView

    private View mHeadView;
    private View mFootView;
    private RecyclerView.Adapter mAdapter;

    public RefreshAdapter(View headView, View footView, RecyclerView.Adapter adapter) {
        this.mHeadView = headView;
        this.mFootView = footView;
        this.mAdapter = adapter;
    }

    private int getHeadCount() {
        return mHeadView == null ? 0 : 1;
    }

    private int getInnerCount() {
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeadCount() + getInnerCount() + (mFootView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeadCount()) {
            return TYPE_HEADER;
        }
        int innerPosition = position - getHeadCount();
        if (innerPosition < getInnerCount()) {
            return mAdapter.getItemViewType(innerPosition);
        }
        // Every position past the inner items is the footer; getItemCount counts that row only
        // when mFootView is set.
        return TYPE_FOOTER;
    }

    private boolean isFullSpanType(int type) {
        return type == TYPE_HEADER || type == TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (isFullSpanType(viewType)) {
            View view = viewType == TYPE_HEADER ? mHeadView : mFootView;
            // The parent given here is the RecyclerView itself, so the cast reaches its layout
            // manager.
            RecyclerView.LayoutManager manager = ((RecyclerView) parent).getLayoutManager();
            // StaggeredGrid在添加前就读取占满一行的标记, 所以创建时就设置好
            if (manager instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // Existing params are converted so the view keeps its width and height; a view
                // with none spans the width and wraps its height.
                StaggeredGridLayoutManager.LayoutParams p = lp == null
                        ? new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        : new StaggeredGridLayoutManager.LayoutParams(lp);
                p.setFullSpan(true);
                view.setLayoutParams(p);
            }
            return new FixedViewHolder(view);
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        // Shifts the position back to the inner adapter's index: with a header, row 5 is inner
        // item 4.
        mAdapter.onBindViewHolder(holder, position - getHeadCount());
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
