/*
 * Lays pages out vertically, snaps each fling to exactly one page, and reports the page shown to a
 * VideoPlayAdapter through onPageSelected. There are two report paths. Until a page has been
 * reported, the child-attach listener reports the first child attached. After that, a report
 * happens only when scrolling settles idle on a page whose position differs from selectPosition.
 * onAttachedToWindow wires the snap helper and the listener, and both paths do nothing while the
 * listener is null, so setOnPageChangeListener must come before the first layout.
 */
package com.jaltano.wallpaper.video.manager;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lmx.library.media.VideoPlayAdapter;

/**
 * 竖直翻页的LayoutManager: 每次滑动一页(PagerSnapHelper), 并通知当前显示的页面.
 * 还未通知过页面时(haveSelect为false), 第一个添加的页面被通知; 之后每次滑动停止在新页面时通知.
 */
public class MyPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private RecyclerView recyclerView;
    private VideoPlayAdapter onPageChangeListener;
    //是否已通知过页面
    private boolean haveSelect = false;
    //最后通知的页面位置
    private int selectPosition = RecyclerView.NO_POSITION;

    public MyPagerLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public void setOnPageChangeListener(VideoPlayAdapter onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    /**
     * false: 下一个添加的页面重新作为第一页通知(刷新数据后使用)
     */
    public void setHaveSelect(boolean haveSelect) {
        this.haveSelect = haveSelect;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The check keeps a re-attach to the same RecyclerView from attaching the snap helper
        // again and adding a second copy of the child listener.
        if (recyclerView != view) {
            recyclerView = view;
            snapHelper.attachToRecyclerView(view);
            view.addOnChildAttachStateChangeListener(childAttachListener);
        }
    }

    private final RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            if (!haveSelect && onPageChangeListener != null) {
                selectPage(view);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {
        }
    };

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE || onPageChangeListener == null) {
            return;
        }
        // findSnapView returns the child the snap helper settles on. Comparing its position with
        // selectPosition keeps a scroll that snaps back to the same page from reporting it again,
        // for example a short drag on page 3 that returns to 3.
        View snapView = snapHelper.findSnapView(this);
        if (snapView != null && getPosition(snapView) != selectPosition) {
            selectPage(snapView);
        }
    }

    private void selectPage(View view) {
        int position = getPosition(view);
        // When the view has no position yet, nothing is reported and haveSelect and selectPosition
        // keep their values, so a later attach or scroll can still report a page.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        haveSelect = true;
        selectPosition = position;
        onPageChangeListener.onPageSelected(position, view);
    }
}
