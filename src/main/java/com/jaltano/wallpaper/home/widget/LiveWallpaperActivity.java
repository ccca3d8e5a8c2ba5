/*
 * Shows the wallpapers passed in the launching Intent, starting at the given position: as a video
 * list when type is "live", or as a snapping, paged image list with load-more when type is "img".
 * Both lists use one LiveWallpaperAdapter built over the imgs list. When a BaseFragment arrives in
 * the "bundle" extra, the activity registers onUpDataInfo with it. Load-more requests then go to
 * fragment.loadMoreData(), and the fragment pushes new pages back through addImages. An info
 * button toggles a panel describing the item on screen, while scrolling, paging and item taps hide
 * it.
 */
package com.jaltano.wallpaper.home.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.home.adapter.LiveWallpaperAdapter;
import com.jaltano.wallpaper.manager.BaseFragment;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.WallpaperUtils;
import com.jaltano.wallpaper.view.widget.RefreshRecyclerView;
import com.lmx.library.media.VideoPlayRecyclerView;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

public class LiveWallpaperActivity extends Activity {

    private VideoPlayRecyclerView mRvList;
    private ImageView btnInfo;
    private TextView tvImgInfo, tvUserInfo;
    private RelativeLayout rlInfo, reBack;
    private RefreshRecyclerView rvImgList;
    private LiveWallpaperAdapter adapter;
    private List<Imges> imgs;
    /**
     * position is the start index read from the Intent; currentPosition is then updated from the
     * image list's scroll-state changes.
     */
    private int position, currentPosition;
    /**
     * type picks which list initData shows; only "live" and "img" are handled there.
     */
    private String type = "", imgKindId;//类型
    private Activity mActivity;
    public static final String LIVE = "live";
    public static final String AVATAR = "avatar";
    public static final String IMG = "img";

    /**
     * Source of further pages; it stays null when the Intent has no usable bundle, and load-more
     * then does nothing.
     */
    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_activity_live_wallpaper);

        mActivity = this;

        // The order matters: initData needs the views found in initView, and onClick registers on
        // the adapter that initData creates.
        initView();
        initData();
        onClick();

    }

    public void initView() {

        RelativeLayout topNavBar = findViewById(R.id.bn_top_nav_bar);

        reBack = findViewById(R.id.re_my_list_back);
        btnInfo = findViewById(R.id.bn_btn_info);

        rlInfo = findViewById(R.id.bn_rl_img_info);
        tvImgInfo = findViewById(R.id.bn_tv_img_info);
        tvUserInfo = findViewById(R.id.bn_tv_user_info);

        ImmersionBar.with(this).statusBarColor("#00000000").titleBar(topNavBar).init();

        //初始化video
        mRvList = findViewById(R.id.rv_wallpaper_live_list);

        //初始化img
        rvImgList = findViewById(R.id.bn_wallpaper_list_recyclerview);
    }

    //页面数据
    public void initData() {

        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        currentPosition = position;

        imgs = (List<Imges>) intent.getSerializableExtra("data");
        // A missing bundle or a value that is not a BaseFragment throws inside the try; fragment
        // then stays null and load-more becomes a no-op.
        try {
            Bundle bundle = intent.getBundleExtra("bundle");
            fragment = (BaseFragment) bundle.getSerializable("fragment");
            if (fragment != null) {
                fragment.setUpDataInfo(onUpDataInfo);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        //默认要展示的壁纸类型
        imgKindId = intent.getStringExtra("imgKindId");
        type = intent.getStringExtra("type");

        // The adapter is created before branching on type, so onClick can register its listener
        // whatever the type is.
        adapter = new LiveWallpaperAdapter(this, imgs, imgKindId, type);

        //选择视频还是图片
        if (LIVE.equals(type)) {
            //live视频
            rvImgList.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
            mRvList.setAdapter(adapter);
            mRvList.scrollToPosition(position);
        } else if (IMG.equals(type)) {
            //图片的设置
            mRvList.setVisibility(View.GONE);
            rvImgList.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            rvImgList.setLayoutManager(linearLayoutManager);
            rvImgList.setItemAnimator(new DefaultItemAnimator());
            rvImgList.setLoadMoreListen(loadMore, 10, 3);
            rvImgList.setAdapter(adapter);
            rvImgList.setLoadListSize(imgs.size());
            rvImgList.scrollToPosition(position);
            // The snap helper makes each fling settle on one item, so the list pages like a pager
            // and its first child is the item in view once scrolling stops.
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(rvImgList);
        }

    }

    /**
     * Appends a page delivered by the fragment and refreshes the list. A batch under 10 items ends
     * loading: for example, 7 new items give noMoreData(false), and an empty batch added to an
     * empty list gives noMoreData(true).
     */
    private void addImages(List<Imges> imgList) {
        if (imgs == null) {
            imgs = new ArrayList<>();
        }
        rvImgList.setLoadListSize(imgList.size());
        imgs.addAll(imgList);
        rvImgList.onLoadComplete();
        if (rvImgList.getAdapter() != null) rvImgList.getAdapter().notifyDataSetChanged();
        if (imgList.size() < 10) {
            rvImgList.noMoreData(imgs.size() <= 0);
        }
    }

    public void onClick() {

        //滑动item处理
        rvImgList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //隐藏label内容
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    rlInfo.setVisibility(View.GONE);
                }

                // This runs on every scroll-state change, not only on idle, so during a drag the
                // first child may still be the outgoing item until the next state change.
                if (recyclerView.getChildCount() > 0) {
                    try {
                        View view = recyclerView.getChildAt(0);
                        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                        if (position != currentPosition) {
                            LogUtil.d("滑动到了下一个, 图片");
                        }
                        currentPosition = position;
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

            }
        });

        adapter.setOnItemClickListener(new LiveWallpaperAdapter.OnItemClickListener() {

            @Override
            protected void onPageSelected(View view, int position) {
                //左滑右滑的操作label隐藏
                rlInfo.setVisibility(View.GONE);
            }

            @Override
            protected void onItemClick(View view, int position) {
                //点击label隐藏
                rlInfo.setVisibility(View.GONE);
            }

        });

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button toggles the panel; the text is rebuilt each time it is opened, so it
                // always describes the current item.
                if (rlInfo.getVisibility() == View.VISIBLE) {
                    rlInfo.setVisibility(View.GONE);
                } else {
                    //初始化展示显示的内容
                    rlInfo.setVisibility(View.VISIBLE);
                    // In live mode the index comes from the adapter, otherwise from the
                    // scroll-tracked currentPosition.
                    int position = LiveWallpaperActivity.LIVE.endsWith(type) ? adapter.getPosition() : currentPosition;
                    Imges imges = imgs.get(position);
                    SpannableStringBuilder mInfo = new SpannableStringBuilder(LiveWallpaperActivity.LIVE.endsWith(type) ? "视频信息：" : "图片信息：");
                    SpannableStringBuilder mImgUserInfo = new SpannableStringBuilder("来源：");

                    // For example, width 1080 and height 1920 give "1080*1920"; if either size is
                    // 0 or less the text shows "无" instead.
                    if (imges.getWidth() > 0 && imges.getHeight() > 0) {
                        mInfo.append(imges.getWidth() + "*" + imges.getHeight());
                    } else {
                        mInfo.append("无");
                    }

                    if (!TextUtils.isEmpty(imges.getUname())) {
                        mImgUserInfo.append("用户 \"" + imges.getUname() + "\" 上传");
                    } else {
                        mImgUserInfo.append("无");
                    }
                    tvImgInfo.setText(mInfo);
                    tvUserInfo.setText(mImgUserInfo);
                }
            }
        });

        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the toast, so returning to the activity shows the success
        // message only once for each time the flag is set.
        if (WallpaperUtils.getInstance().isJump()) {
            WallpaperUtils.getInstance().setJump(false);
            MyCommon.showText(LiveWallpaperActivity.this, "设置壁纸成功");
        }
    }

    @Override
    public void onBackPressed() {

        // The adapter is released here and again in onDestroy, so release runs on both the back
        // path and any other path that destroys the activity.
        if (adapter != null) {
            adapter.release();
        }

        finish();

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        if (adapter != null) {
            adapter.release();
        }


        ImmersionBar.with(this).destroy();

        super.onDestroy();
    }

    /**
     * Called by the image list when it wants another page; the request is forwarded to the
     * fragment, whose reply comes back through onUpDataInfo.
     */
    RefreshRecyclerView.OnLoadMore loadMore = new RefreshRecyclerView.OnLoadMore() {
        @Override
        public void loadMore() {
            LogUtil.d("加载更多数据");
            if (fragment != null) fragment.loadMoreData();
        }
    };

    /**
     * Registered with the fragment in initData; each page it delivers is appended through
     * addImages.
     */
    BaseFragment.onUpDataInfo onUpDataInfo = new BaseFragment.onUpDataInfo() {
        @Override
        public void upDataInfo(List<Imges> datas) {
            addImages(datas);
        }
    };

}
