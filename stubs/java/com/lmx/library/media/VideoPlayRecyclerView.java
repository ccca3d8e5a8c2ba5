package com.lmx.library.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the video pager library's VideoPlayRecyclerView (com.lmx.library.media, served by
 * no registry): a vertical list that snaps one full-screen item per page and tells the adapter
 * each page that settles, the first one too.
 */
public class VideoPlayRecyclerView extends RecyclerView {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private VideoPlayAdapter adapter;
    // Last page reported; NO_POSITION makes the next layout report the page it shows.
    private int selectedPosition = NO_POSITION;

    private final Runnable reportPage = new Runnable() {
        @Override
        public void run() {
            View page = snapHelper.findSnapView(getLayoutManager());
            if (adapter == null || page == null) {
                return;
            }
            int position = getChildAdapterPosition(page);
            if (position != NO_POSITION && position != selectedPosition) {
                selectedPosition = position;
                adapter.onPageSelected(position, page);
            }
        }
    };

    public VideoPlayRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, VERTICAL, false));
        snapHelper.attachToRecyclerView(this);
    }

    public void setAdapter(VideoPlayAdapter adapter) {
        this.adapter = adapter;
        selectedPosition = NO_POSITION;
        super.setAdapter(adapter);
    }

    /**
     * Jumps without animation; the page is reported once it has been laid out.
     */
    @Override
    public void scrollToPosition(int position) {
        selectedPosition = NO_POSITION;
        super.scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reported after the layout pass, so the adapter may change views freely.
        if (selectedPosition == NO_POSITION && getScrollState() == SCROLL_STATE_IDLE) {
            post(reportPage);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            reportPage.run();
        }
    }
}
