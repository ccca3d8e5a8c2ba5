/*
 * A fragment that shows live wallpapers as a vertically paged list. It reads an initial image list
 * and page token from its arguments, shows them through a LiveWallpaperAdapter inside
 * MyVideoPlayRecyclerView, and fetches more pages from the image API. Pull-to-refresh resets the
 * token to "0" and empties the list, while load-more reuses the token from the last reply. Both go
 * through loadData, whose parsed items are appended by addImage, which reports page size and
 * end-of-data back to the list. Lifecycle and visibility callbacks start, pause and release
 * playback through the adapter, and a popup image from the init config wobbles in a loop and opens
 * a web page when tapped.
 */
package com.jaltano.wallpaper.video.widget;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.home.adapter.LiveWallpaperAdapter;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.manager.BaseFragment;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.WallpaperUtils;
import com.jaltano.wallpaper.video.manager.MyVideoPlayRecyclerView;
import com.jaltano.wallpaper.view.webview.WebViewManager;
import com.wallp.dczt.nearme.gamecenter.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private String TAG = "[VideoPageFragment]";

    private View root;
    //View
    private SwipeRefreshLayout bnRefreshLayout;
    private MyVideoPlayRecyclerView rvListView;
    private LiveWallpaperAdapter adapter;
    private ImageView btnInfo;
    private RelativeLayout rlInfo;
    private TextView tvImgInfo;
    private TextView tvUserInfo;

    //上下滑动Fragments
    public List<VideoPlayFragment> mFragments = new ArrayList<>();
    //数据
    private List<Imges> images;
    /**
     * Token sent as the page of the next request. It starts from the "page" argument, refresh sets
     * it to "0", and addImage replaces it with the reply's offset.
     */
    private String pageIndex;
    /**
     * Sent with every request and set to "0" after each call is issued.
     */
    private String isFirst = "0";
    /**
     * Remembers the last visibility hint so that onResume restarts playback only for a page that
     * is visible.
     */
    private boolean isShow = true;
    /**
     * Page size sent to the API and handed to the list as loadNumber; a reply shorter than this
     * ends paging.
     */
    private int limit = 10;

    //弹窗相关
    private RelativeLayout rlPopupContainer;
    private Button btnPopupClose;
    private ImageView ivPopupView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root attributes are not applied against a
        // container.
        root = inflater.inflate(R.layout.bn_wallpaper_freagment_video_page, null);
        LogUtil.d("onPageSelected setUserVisibleHint b");
        RelativeLayout titleBar = root.findViewById(R.id.bn_top_nav_bar);
        setTitlebar(titleBar);
        return root;

    }

    /**
     * Order matters: initView binds the views that initData uses, and onClick needs the adapter
     * that initData creates.
     */
    @Override
    public void init() {
        initView();
        initData();
        onClick();
    }

    public void initView() {
        bnRefreshLayout = root.findViewById(R.id.bn_wallpaper_fragment_video_swipe_refresh_layout);
        bnRefreshLayout.setOnRefreshListener(this);
        rvListView = root.findViewById(R.id.rv_wallpaper_live_list);
        btnInfo = root.findViewById(R.id.bn_btn_info);
        rlInfo = root.findViewById(R.id.bn_rl_img_info);
        tvImgInfo = root.findViewById(R.id.bn_tv_img_info);
        tvUserInfo = root.findViewById(R.id.bn_tv_user_info);
        //弹窗
        rlPopupContainer = root.findViewById(R.id.rl_popup_container);
        btnPopupClose = root.findViewById(R.id.btn_popup_close);
        ivPopupView = root.findViewById(R.id.iv_popup_view);
    }


    public void initData() {
        Bundle bundle = getArguments();
        // The arguments must come from newInstance; without a "data" entry the size call below
        // fails.
        images = (List<Imges>) bundle.getSerializable("data");
        pageIndex = bundle.getString("page");

        LogUtil.d(TAG + "test size" + images.size());

        adapter = new LiveWallpaperAdapter(getActivity(), images, "1", "live");

        // Loads more once the last visible item is within 3 of the end. The initial list size
        // serves as the first page size.
        rvListView.setLoadMoreListen(onLoadMore, limit, 3);
        rvListView.setLoadListSize(images.size());

        rvListView.setAdapter(adapter);

        //获取弹窗相关参数
        String url = InitInfo.getInitData().getContent().getPopups().getHot().getLogo();
        // The popup becomes visible only after its image loads; an empty URL, a missing context or
        // a failed load hides it.
        if(TextUtils.isEmpty(url)){
            rlPopupContainer.setVisibility(View.GONE);
        }else{
            if(getContext() != null){
                ImageLoadUtils.displayImg(getContext(), ivPopupView, url, 0, new CallbackData(){
                    @Override
                    public void onSuccess() {
                        rlPopupContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFail(String msg) {
                        rlPopupContainer.setVisibility(View.GONE);
                    }
                });
            }else{
                rlPopupContainer.setVisibility(View.GONE);
            }
        }

        // Each wobble's onFinish starts another wobble with the same callback, so the popup keeps
        // shaking in a loop.
        rlPopupContainer.startAnimation(getPopupAnimation(new CallbackData(){
            @Override
            public void onFinish() {
                rlPopupContainer.startAnimation(getPopupAnimation(this));
            }
        }));
    }

    /**
     * 弹窗动画
     */
    private RotateAnimation getPopupAnimation(CallbackData callbackData) {
        // Swings between -5 and 5 degrees about the view's centre. With 150 ms per run and 6
        // reversed repeats (7 runs), onAnimationEnd fires after about 1050 ms.
        final RotateAnimation animation = new RotateAnimation(-5f, 5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callbackData.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setInterpolator(AnimationUtils
                .loadInterpolator(getContext(), android.R.anim.linear_interpolator));
        animation.setRepeatCount(6);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }


    public void onClick() {
        //弹窗事件
        btnPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlPopupContainer.setVisibility(View.GONE);
            }
        });

        //图片点击链接
        ivPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = InitInfo.getInitData().getContent().getPopups().getHot().getUrl();
                if(!TextUtils.isEmpty(url)){
                    WebViewManager.getInstance().showFullScreeWebView(getActivity() ,WebViewManager.getInstance().getUrl(url,"luckturntable"));
                }
            }
        });


        //信息监听
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the info panel; it is filled only when the adapter position is a valid
                // index into images.
                if (rlInfo.getVisibility() == View.VISIBLE) {
                    rlInfo.setVisibility(View.GONE);
                } else if (adapter.getPosition() < images.size()) {
                    rlInfo.setVisibility(View.VISIBLE);

                    // Relies on the adapter position indexing the images list, which a refresh
                    // empties until its first page arrives.
                    Imges imges = images.get(adapter.getPosition());
                    SpannableStringBuilder imgStr = new SpannableStringBuilder("视频信息：");
                    SpannableStringBuilder userStr = new SpannableStringBuilder("来源：");
                    //图片信息
                    if (imges.getWidth() > 0 && imges.getHeight() > 0) {
                        imgStr.append(imges.getWidth() + "*" + imges.getHeight());
                    } else {
                        imgStr.append("无");
                    }
                    //用户信息
                    if (!TextUtils.isEmpty(imges.getUname())) {
                        userStr.append("用户 \"" + imges.getUname() + "\" 上传");
                    } else {
                        userStr.append("无");
                    }

                    tvImgInfo.setText(imgStr);
                    tvUserInfo.setText(userStr);

                }
            }
        });

        // Any item tap or page change hides the info panel so it never shows details of a
        // different page.
        adapter.setOnItemClickListener(new LiveWallpaperAdapter.OnItemClickListener() {
            @Override
            protected void onItemClick(View view, int position) {
                rlInfo.setVisibility(View.GONE);
            }

            @Override
            protected void onPageSelected(View view, int position) {
                rlInfo.setVisibility(View.GONE);
            }
        });

    }


    @Override
    public void onRefresh() {
        pageIndex = "0";

        if (images != null) {
            images.clear();
            // Playback stops while the list is emptied, before the adapter is told to redraw.
            adapter.playStop();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadData(pageIndex);
    }

    /**
     * @param pageIndex 页码
     */
    private void loadData(String pageIndex) {
        // The reply handlers compare the captured pageIndex parameter with the field to spot
        // replies to an outdated request.
        RequestApiManager.getInstance().getImageList(getActivity(), "1", "hot", pageIndex, limit, isFirst, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int status, Call call, Response response, Object body) {
                // A load-more reply that comes after a pull-to-refresh belongs to the old list: it
                // only ends the load-more.
                if (!pageIndex.equals(VideoPageFragment.this.pageIndex)) {
                    rvListView.onLoadComplete();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(String.valueOf(body));
                    // Only a "ret" of "1" counts as success; a missing "ret" defaults to "0", so
                    // the message is shown and the list marked as failed.
                    String code = object.optString("ret", "0");
                    String msg = object.optString("msg", "");
                    if (code.equals("1")) {
                        JSONObject data = object.optJSONObject("content");
                        if (data != null) {
                            //下一页标识
                            String offset = data.optString("offset", "0");
                            JSONArray imageArray = data.optJSONArray("images");
                            if (imageArray != null) {
                                Gson gson = new Gson();
                                List<Imges> list = new ArrayList<>();
                                for (int j = 0; j < imageArray.length(); j++) {
                                    Imges image = gson.fromJson(imageArray.optJSONObject(j).toString(), Imges.class);
                                    list.add(image);
                                }
                                //添加数据
                                addImage(list, offset);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        rvListView.onLoadFail();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    rvListView.onLoadFail();
                }
                // The refresh spinner stops on the success path, the error-code path and the
                // parse-failure path alike.
                bnRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, Call call, String errorMsg) {
                bnRefreshLayout.setRefreshing(false);
                rvListView.onLoadFail();
                // The fragment may have left its activity by now; showText skips a null context.
                MyCommon.showText(getActivity(), errorMsg);
            }
        });
        isFirst = "0";
    }

    /**
     * 添加新的数据列表
     */
    public void addImage(List<Imges> data, String page) {
        if (images == null) {
            images = new ArrayList<>();
        }
        images.addAll(data);
        // Reports this page's size so the list's scroll listener can tell whether more pages
        // remain.
        rvListView.setLoadListSize(data.size());


        // A token still at "0" marks a refresh reply, which resets the layout manager's selection
        // flag; a load-more reply ends the loading state instead.
        if (this.pageIndex.equals("0")) {
            rvListView.getLayoutManager().setHaveSelect(false);
        } else {
            rvListView.onLoadComplete();
        }

        adapter.notifyDataSetChanged();

                // A short page ends paging. With limit 10, 4 items show the no-more-data text and
                // 0 items the empty text.
                if(data.size() < limit){
                rvListView.noMoreData(data.size() > 0 ? false : true);
            }

        // The token moves forward last, so stale-reply checks made while this reply was in flight
        // compared against the old value.
        this.pageIndex = page;
    }

    /**
     * 加载监听
     */
    MyVideoPlayRecyclerView.OnLoadMore onLoadMore = new MyVideoPlayRecyclerView.OnLoadMore() {
        @Override
        public void loadMore() {
            // Always asks for the page named by the current token, which the last addImage set.
            loadData(pageIndex);
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before init creates the adapter, visibility hints are ignored and isShow keeps its
        // previous value.
        if (adapter != null) {
            if (isVisibleToUser) {
                isShow = true;
                adapter.playStart();
            } else {
                isShow = false;
                adapter.playPause();
            }
        }
    }


    /**
     * Packs the list and page token into arguments, which initData reads back; the list must be
     * Serializable for the cast.
     */
    public static VideoPageFragment newInstance(List<Imges> data, String pageIndex) {

        Bundle args = new Bundle();
        args.putSerializable("data", (Serializable) data);
        args.putString("page", pageIndex);
        VideoPageFragment fragment = new VideoPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG + "onResume");
        // Resumes playback only when the last visibility hint said this page was visible.
        if (adapter != null && isShow) {
            adapter.playStart();
        }

        // One-shot flag: it shows the wallpaper-success toast once, then clears itself.
        if (WallpaperUtils.getInstance().isJump()) {
            WallpaperUtils.getInstance().setJump(false);
            MyCommon.showText(getActivity(), "设置壁纸成功");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG + "onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG + "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG + "onStop");


        if (adapter != null) {
            // Playback pauses on stop, and the player is released only in onDestroy.
            adapter.playPause();
        }
    }

    // 释放内存
    @Override
    public void onDestroy() {
        LogUtil.d(TAG + "onDestroy");

        if (adapter != null) {
            // Releases the adapter's player before the fragment itself is torn down.
            adapter.release();
        }

        super.onDestroy();
    }

}
