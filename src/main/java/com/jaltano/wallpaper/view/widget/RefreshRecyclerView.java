/*
 * RecyclerView with a built-in load-more footer made of a small spinner and a status text. When
 * scrolling stops, the listener finds the last visible position and uses the item count,
 * loadNumber and loadListSize to decide whether more data can exist. It calls onLoading once the
 * end is within preloadOffset. The caller then reports back through onLoadComplete, onLoadFail or
 * noMoreData, which reset isLoading and the footer text, and a failure makes the footer clickable
 * to retry. Header and footer views are joined to the data by wrapping the adapter in
 * RefreshAdapter.
 */
package com.jaltano.wallpaper.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jaltano.wallpaper.view.adpter.RefreshAdapter;

/**
 * 加载View部分
 */
public class RefreshRecyclerView extends RecyclerView {

    private OnLoadMore onLoadMore;

    private View mFootView;
    private View mHeadView;
    private LinearLayout footerLayout;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * isLoading blocks new load requests until onLoadComplete or onLoadFail; isFail lets a footer
     * click retry only after a failure.
     */
    private boolean isLoading, isFail = false;
    private Adapter mAdapter;
    /**
     * totalItem is recomputed on each scroll stop, without the footer row; loadNumber is the page
     * size and preloadOffset the distance from the end at which loading starts.
     */
    private int totalItem, loadNumber = 0, preloadOffset = 0;
    /**
     * Size of the last page, set by the caller through setLoadListSize and read only by the
     * no-more-data check.
     */
    private int loadListSize = 0;

    public RefreshRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // A full-width row 40 dp high, converted to pixels by dip2px.
        AbsListView.LayoutParams Layoutparams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 40));
        footerLayout = new LinearLayout(context);
        footerLayout.setBackgroundColor(Color.WHITE);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setGravity(Gravity.CENTER);
        footerLayout.setLayoutParams(Layoutparams);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);

        progressBar.setPadding(0, 0, dip2px(context, 5), 0);
        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText("下拉加载更多...");
        footerLayout.addView(progressBar);
        footerLayout.addView(textView);
        // No adapter exists yet, so this only stores the footer; setAdapter later wraps the data
        // adapter in a RefreshAdapter with it.
        addFooterView(footerLayout);

        addOnScrollListener(mOnScrollListener);
    }

    public void addHeaderView(View view) {
        mHeadView = view;
        // Wraps the stored adapter only if it is not already a RefreshAdapter, so a view added
        // later does not create a second wrapper.
        if (mAdapter != null) {
            if (!(mAdapter instanceof RefreshAdapter)) {
                this.mAdapter = new RefreshAdapter(mHeadView, mFootView, mAdapter);
            }
        }
    }

    public void addFooterView(View view) {
        mFootView = view;
        if (mAdapter != null) {
            if (!(mAdapter instanceof RefreshAdapter)) {
                this.mAdapter = new RefreshAdapter(mHeadView, mFootView, mAdapter);
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mHeadView != null || mFootView != null) {
            mAdapter = new RefreshAdapter(mHeadView, mFootView, adapter);
        } else {
            this.mAdapter = adapter;
        }
        super.setAdapter(this.mAdapter);
    }

    /**
     * 设置加载更多监听
     *
     * @param onLoadMore
     * @param loadNumber 每次加载的条数
     * @param preloadOffset 距离底部几条数据时开始加载
     */
    public void setLoadMoreListen(OnLoadMore onLoadMore, int loadNumber, int preloadOffset) {
        this.onLoadMore = onLoadMore;
        // loadNumber must not be 0 once items exist, because the no-more-data check takes
        // totalItem modulo loadNumber.
        this.loadNumber = loadNumber;
        this.preloadOffset = preloadOffset;
    }

    public void onLoading() {
        isFail = false;
        progressBar.setVisibility(View.VISIBLE);
        textView.setText("正在加载...");
        isLoading = true;
        // Needs setLoadMoreListen to have been called first; the listener runs on the calling
        // thread.
        onLoadMore.loadMore();
    }

    public void onLoadComplete() {
        isFail = false;
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        textView.setText("下拉加载更多...");
    }

    public void onLoadFail() {
        isFail = true;
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        textView.setText("数据加载失败, 点击重试");

        // A listener is set on each failure. A click retries only while isFail holds, and
        // onLoading clears it, so repeated clicks start just one load.
        footerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFail) {
                    onLoading();
                }
            }
        });
    }

    public void noMoreData(boolean isNoData) {
        progressBar.setVisibility(View.GONE);
        textView.setText(isNoData ? "暂无数据!" : "已无更多数据!");
    }

    public void setLoadListSize(int loadListSize) {
        this.loadListSize = loadListSize;
    }

    public void hideMoreView() {
        footerLayout.setVisibility(GONE);
    }

    //滑动监听
    private OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LayoutManager layoutManager = recyclerView.getLayoutManager();

            StaggeredGridLayoutManager mStaggeredGridLayoutManager = null;
            LinearLayoutManager mLinearLayoutManager = null;

            // StaggeredGridLayoutManager does not extend LinearLayoutManager, so at most one
            // branch applies; GridLayoutManager does extend it and takes the linear branch.
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                mStaggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            }

            if (layoutManager instanceof LinearLayoutManager) {
                mLinearLayoutManager = (LinearLayoutManager) layoutManager;
            }

            if (mStaggeredGridLayoutManager == null && mLinearLayoutManager == null) {
                return;
            }
            int lastVisibleItem = 0;
            if (mStaggeredGridLayoutManager != null) {
                int[] mPositions = new int[mStaggeredGridLayoutManager.getSpanCount()];
                mStaggeredGridLayoutManager.findLastVisibleItemPositions(mPositions);
                // Each span reports its own last visible position and the largest is taken; for
                // example, {8, 11} gives 11.
                lastVisibleItem = mPositions[0];
                for (int value : mPositions) {
                    if (value > lastVisibleItem) {
                        lastVisibleItem = value;
                    }
                }
            }

            if (mLinearLayoutManager != null) {
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }

            if (recyclerView.getAdapter() != null) {
                totalItem = recyclerView.getAdapter().getItemCount();
                // The adapter count includes the footer row, so one is subtracted; for example, 21
                // rows give 20 items.
                if (mFootView != null) {
                    totalItem--;
                }
            }

            /**
             * 当为0的时候证明默认没有传这个loadMore的List 如果没传的话就需判定是否等于当初请求的条数 判定是否还有更多数据
             */
            if ((totalItem == 0 || totalItem % loadNumber != 0 || loadListSize == 0) && (loadListSize <= loadNumber)) {
                //代表没有更多数据啦
                String noDataText = "暂无数据!";
                // This branch is reached when no more data can exist. With loadNumber 10, 25 items
                // and loadListSize 0 give 25 % 10 = 5 and land here. By contrast, 20 items with
                // loadListSize 10 fail the first part and go on to the preload check.
                String showText = textView.getText().toString();
                // The empty-data text is kept only if it is already shown; otherwise the end text
                // replaces it, so this path never switches to the empty text by itself.
                if (noDataText.equals(showText)) {
                    noMoreData(true);
                } else {
                    noMoreData(false);
                }
                return;
            }

            // preloadOffset is the distance from the end. With 20 items and preloadOffset 3,
            // loading starts once item 17 is visible.
            if (lastVisibleItem < totalItem - preloadOffset) {
                return;
            }

            // Prevents a second request while one is still running.
            if (isLoading) {
                return;
            }

            onLoading();
        }
    };


    public interface OnLoadMore {
        void loadMore();
    }

    /**
     * Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
