/*
 * A full-screen container with a black background that puts a tip TextView under a paging
 * RecyclerView and adds elastic overscroll with pull-to-load-more. onInterceptTouchEvent takes
 * over vertical drags that push past either end of the list. onTouchEvent then shifts the list and
 * the tip by a damped share of the drag, and on release animates both back and calls onLoading if
 * no load is running. A scroll listener also calls onLoading near the end of the list, using the
 * page size, offset and last-page size that the host supplies. The host reports results through
 * onLoadComplete, onLoadFail and noMoreData, which update isLoading and the tip text.
 */
package com.jaltano.wallpaper.video.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lmx.library.media.NestRecyclerView;
import com.lmx.library.media.VideoPlayAdapter;

public class MyVideoPlayRecyclerView extends FrameLayout {

    private static final int COLOR_BG = 0xFF000000;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    /**
     * Divisor applied to the finger distance, so a 250 px drag moves the list only 100 px.
     */
    private static final float DRAG_RATE = 2.5f;
    private static final float TEXT_SIZE = 16;
    /**
     * Pixel gap between the tip and the list edge; a hidden tip is parked at -TEXT_MARGIN minus
     * its own height.
     */
    private static final float TEXT_MARGIN = 150;

    private RecyclerView recyclerView;
    private MyPagerLayoutManager layoutManager;
    private TextView tvTip;


    /**
     * Raw screen coordinates of the gesture start. -1 means no gesture is active, and onTouchEvent
     * checks for it to seed fresh values.
     */
    private float mDownX = -1f;
    private float mDownY = -1f;
    private float mLastY = -1f;


    /**
     * Page size and preload distance, both set by setLoadMoreListen; the scroll listener divides
     * by loadNumber, so it must be set before scrolling.
     */
    private int loadNumber;
    private int preloadOffset;

    /**
     * Item count of the most recent page, used by the scroll listener to judge whether more pages
     * may exist.
     */
    private int loadListSize = 0;

    /**
     * isPulling is true while an overscroll drag has shifted the list, and only then does release
     * animate back. isLoading stops a second loadMore call while one is pending.
     */
    private boolean isPulling;
    private boolean isLoading;
    private boolean isFail = false;

    private OnLoadMore onLoadMore;

    public MyPagerLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public MyVideoPlayRecyclerView(Context context) {
        super(context);
        init();
    }

    public MyVideoPlayRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyVideoPlayRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(COLOR_BG);

        tvTip = new TextView(getContext());
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        tvTip.setTextColor(TEXT_COLOR);
        tvTip.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(tvTip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The list is added after the tip, so it draws on top of it and hides it until a drag
        // moves the list aside.
        recyclerView = new NestRecyclerView(getContext());
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        layoutManager = new MyPagerLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(mOnScrollListener);

    }

    public RecyclerView getRecyclerView(){
        return recyclerView;
    }

    public void setAdapter(VideoPlayAdapter adapter) {
        recyclerView.setAdapter(adapter);

        // The adapter also receives the layout manager's page-change callbacks, so it follows
        // which page is selected.
        layoutManager.setOnPageChangeListener(adapter);
    }

    public void scrollToPosition(int pos) {
        // An offset of 0 lines the target page's top up with the list's top.
        layoutManager.scrollToPositionWithOffset(pos, 0);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Raw coordinates are used because the list itself is moved with setY during a drag, which
        // would skew view-relative positions.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                //计算手指移动的距离
                float moveX = event.getRawX() - mDownX;
                float moveY = event.getRawY() - mDownY;

                //上下滑动
                if (Math.abs(moveY) > Math.abs(moveX)) {
                    //下拉
                    if (moveY > 0 && !recyclerView.canScrollVertically(-1)) {
                        return true;
                    } else if (moveY < 0 && !recyclerView.canScrollVertically(1)) {
                        //上拉
                        return true;
                    }

                }

                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    @SuppressLint({"ClickableViewAccessibility", "ResourceAsColor"})
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Seeds the origin when this view receives moves without having seen the gesture's start.
        if (mDownY == -1) {
            mDownY = event.getRawY();
        }
        if(mLastY == -1){
            mLastY = event.getRawY();
        }
        
        // Only the last finger up or a cancel ends the gesture; restoring the -1 sentinels makes
        // the next gesture seed fresh origins.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            //拖动监听
            mDownY = -1;
            mLastY = -1;

            if (isPulling) {
                //回弹
                TranslateAnimation animation;

               // The list's current offset shows which way it was pulled: a positive Y means a
               // pull down, so the tip slides up and off the top; otherwise it slides below the
               // bottom.
               if(recyclerView.getY() > 0){
                   animation = new TranslateAnimation(0 ,0, tvTip.getY(), -TEXT_MARGIN - tvTip.getHeight());
               }else{
                   animation = new TranslateAnimation(0 ,0, tvTip.getY(), getHeight() + TEXT_MARGIN);
               }

                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvTip.setY(-TEXT_MARGIN - tvTip.getHeight());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The tip's real Y is reset to 0 and the animation starts from its old Y, so it
                // looks continuous; onAnimationEnd then parks it off-screen above.
                tvTip.setY(0);
                tvTip.startAnimation(animation);

                TranslateAnimation listAnimation = new TranslateAnimation(0 ,0, recyclerView.getY(), 0);
                listAnimation.setDuration(300);
                listAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        recyclerView.setY(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The list is treated the same way: its position returns to 0 and the animation
                // starts from the old offset, so it springs back over 300 ms.
                recyclerView.setY(0);
                recyclerView.startAnimation(listAnimation);

                isPulling = false;

                //放开手校验
               if(!isLoading){
                   // Releasing after any overscroll, at the top or the bottom, starts a load when
                   // none is running.
                   onLoading();
               }
            }
        } else {
            //拖动中
            float move = event.getRawY() - mDownY;
            if (move > 0 && !recyclerView.canScrollVertically(-1)) {
                tvTip.setY( move/DRAG_RATE - TEXT_MARGIN);
                recyclerView.setY(move/DRAG_RATE);
                isPulling = true;
            } else if (move < 0 && !recyclerView.canScrollVertically(1)) {
                // A pull up at the bottom raises the list. With a height of 1920 and a drag of
                // -300, the list sits at -120 and the tip at 1920 - 120 + 150 = 1950.
                tvTip.setY( getHeight() + move/DRAG_RATE + TEXT_MARGIN);
                recyclerView.setY(move/DRAG_RATE);

                isPulling = true;
            }

            mLastY = event.getRawY();
        }

        return super.onTouchEvent(event);
    }

    /**
     * loadNumber is the page size; preloadOffset is how many items before the end a preload starts.
     */
    public void setLoadMoreListen(OnLoadMore onLoadMore, int loadNumber, int preloadOffset) {
        // onLoading calls this listener without checking it, so it has to be set before any drag
        // release or preload.
        this.onLoadMore = onLoadMore;
        this.loadNumber = loadNumber;
        this.preloadOffset = preloadOffset;
    }

    public void setLoadListSize(int size){
        // The host reports the size of the page it just received, which the scroll listener uses
        // to decide whether paging continues.
        this.loadListSize = size;
    }

    private int totalItem;

    /**
     * Only scroll state changes are acted on; onScrolled just passes through.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            LinearLayoutManager manager = null;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                manager = (LinearLayoutManager) layoutManager;
            }

            if (manager == null) {
                return;
            }

            int lastPosition = manager.findLastVisibleItemPosition();

            if (recyclerView.getAdapter() != null) {
                // If there is no adapter, totalItem keeps its previous value.
                totalItem = recyclerView.getAdapter().getItemCount();
            }

            // && binds tighter than ||. Paging continues when the list is a non-zero multiple of
            // loadNumber and the last page was non-empty, or when the last page was larger than
            // loadNumber. For example, 20 items with page size 10 and a last page of 10 reach the
            // preload check; 14 items with a last page of 4 fall to the end-of-data branch.
            if(totalItem != 0 && totalItem % loadNumber == 0 && loadListSize != 0 || loadListSize > loadNumber){
                // Preloads when the last visible item is within preloadOffset items of the end:
                // with 20 items and preloadOffset 3 it fires from index 17 on.
                if (lastPosition >= totalItem - preloadOffset && !isLoading) {
                    onLoading();
                }
            }else{
                // Keeps the empty-list text once it has been shown, so an empty list is not
                // relabelled as having no more data.
                if("暂无数据!".equals(tvTip.getText().toString())){
                    noMoreData(true);
                }else{
                    noMoreData(false);
                }
            }


        }
    };

    /**
     * isLoading is set before the listener runs, so a reply that calls onLoadComplete
     * synchronously still leaves it cleared.
     */
    public void onLoading() {
        isFail = false;
        tvTip.setText("正在加载...");
        isLoading = true;
        onLoadMore.loadMore();
    }

    /**
     * Clearing isLoading lets the next release or preload call loadMore again.
     */
    public void onLoadComplete() {
        isFail = false;
        isLoading = false;
        tvTip.setText("下拉加载更多...");
    }

    /**
     * Also clears isLoading; the tip invites the user to release again to retry.
     */
    public void onLoadFail() {
        isFail = true;
        isLoading = false;
        tvTip.setText("数据加载失败, 松开重试");
    }

    /**
     * Changes only the tip text and leaves isLoading as it is.
     */
    public void noMoreData(boolean isNoData) {
        if(isNoData){
            tvTip.setText("暂无数据!");
        }else{
            tvTip.setText("已无更多数据!");
        }
    }

    public interface OnLoadMore {
        void loadMore();
    }

}
