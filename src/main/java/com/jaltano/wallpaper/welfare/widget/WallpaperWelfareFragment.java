/*
 * Shows a welfare page as a pull-to-refresh list whose adapter always has exactly one item, a card
 * bound from the shared UserInfo and WelfareInfo singletons. When the page becomes visible or the
 * user pulls to refresh, the fragment asks WelfareManager to init, and its onFinish callback ends
 * the spinner and either creates the WelfareAdapter or tells it to rebind. Each bind rebuilds
 * nested adapters for sign-in days, ad-gold items and tasks, and wires clicks to the wallet, web
 * activities and sign-in. The fragment keeps the ad-gold adapter in a field so visibility changes
 * can start and stop its timer. initView reads root and mSwipeReFreshLayout, so init depends on
 * onCreateView having run first.
 */
package com.jaltano.wallpaper.welfare.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.entity.WelfareInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.BaseFragment;
import com.jaltano.wallpaper.manager.welfare.WelfareManager;
import com.jaltano.wallpaper.my.widget.MyWalletActivity;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.webview.WebViewManager;
import com.jaltano.wallpaper.welfare.adpter.WelfareAdGoldAdapter;
import com.jaltano.wallpaper.welfare.adpter.WelfareSigninAdapter;
import com.jaltano.wallpaper.welfare.adpter.WelfareTaskListAdapter;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.List;

public class WallpaperWelfareFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private String TAG = "[WallpaperWelfareFragment]";

    private View root;
    private SwipeRefreshLayout mSwipeReFreshLayout;
    private RecyclerView mRecyclerView;
    private WelfareAdapter mAdapter;
    private WelfareAdGoldAdapter adGoldAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the layout_ attributes on the XML root are
        // not resolved against a container. The view is kept in root for the lookups in initView.
        root = inflater.inflate(R.layout.bn_wallpaper_fragment_welfare_page, null);
        LogUtil.d(TAG + "onCreateView");
        SwipeRefreshLayout swipeRefreshLayout = root.findViewById(R.id.bn_wallpaper_list_swiperefreshlayout);
        mSwipeReFreshLayout = swipeRefreshLayout;
        setTitlebar(swipeRefreshLayout);
        return root;
    }

    @Override
    public void init() {
        initView();
        onClick();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the data is reloaded and the timer of the current
        // ad-gold adapter is restarted. Hiding the page only stops that timer. adGoldAdapter stays
        // null until the card is first bound, so the first visible call only loads data.
        if (isVisibleToUser) {
            initData();
            if (adGoldAdapter != null) {
                adGoldAdapter.startTime();
                adGoldAdapter.runTime();
            }
        } else {
            if (adGoldAdapter != null) {
                adGoldAdapter.stopTime();
            }
        }
    }

    private void initView() {
        mRecyclerView = root.findViewById(R.id.rv_container);
        mSwipeReFreshLayout.setOnRefreshListener(this);
        // A staggered grid with a single span lays out like a vertical list; it holds the one
        // card.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
    }


    /**
     * Only onFinish is overridden, so the spinner is cleared and the card refreshed once the
     * manager reports it has finished. The same path runs for a swipe and for a visibility change.
     */
    private void initData() {
        WelfareManager.getInstance().init(new CallbackData() {
            @Override
            public void onFinish() {
                mSwipeReFreshLayout.setRefreshing(false);
                startLoadData();
            }
        });
    }

    /**
     * The first load attaches a new adapter. Later loads call notifyDataSetChanged, which rebinds
     * the single card and rebuilds every nested adapter from the current singleton data.
     */
    private void startLoadData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new WelfareAdapter(getActivity());
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onRefresh() {
        initData();
    }

    private void onClick() {
    }

    /**
     * This is a non-static inner class, so it reaches the fragment's getActivity, startActivity,
     * mAdapter, mRecyclerView and adGoldAdapter directly.
     */
    public class WelfareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;

        public WelfareAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bn_wallpaper_welfare_home_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Anything thrown while binding, such as missing sign or task info or a roundNum
            // outside the list, ends the bind at that step. The views after that step keep
            // whatever they showed before.
            try {
                // The coin string is shown as it is, and it is converted by
                // ChangeUtils.goldKeepDecimal for the withdrawable-cash label that opens the
                // wallet.
                String coin = UserInfo.getUserInfo().getCoin();
                ((ItemViewHolder)holder).tvGoldNum.setText(coin);
                ((ItemViewHolder)holder).tvCashText.setText("可提现 " + ChangeUtils.goldKeepDecimal(coin) + "元 >");
                ((ItemViewHolder)holder).tvCashText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), MyWalletActivity.class));
                    }
                });

                List<WelfareInfo.ImgInfo> imgList = WelfareInfo.getWelfareInfo().getImg_info();
                // Banners are optional. With only one image entry, the second ImageView is neither
                // loaded nor given a click listener on this bind.
                if (imgList != null && imgList.size() >= 1) {
                    ImageLoadUtils.displayImg(context, ((ItemViewHolder)holder).ivWelfreActivity1, imgList.get(0).getImg_url(), 0);
                    ((ItemViewHolder)holder).ivWelfreActivity1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openWebView(imgList.get(0).getUrl(), "luckturntable");
                        }
                    });
                }
                if (imgList != null && imgList.size() >= 2) {
                    ImageLoadUtils.displayImg(context, ((ItemViewHolder)holder).ivWelfreActivity2, imgList.get(1).getImg_url(), 0);
                    ((ItemViewHolder)holder).ivWelfreActivity2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openWebView(imgList.get(1).getUrl(), "tiantianred");
                        }
                    });
                }

                ((ItemViewHolder)holder).tvSigninInfo.setText("已连续签到 " + WelfareInfo.getWelfareInfo().getSign_info().getKeep_num() + " 天");
                final WelfareSigninAdapter signinAdapter = new WelfareSigninAdapter(context, WelfareInfo.getWelfareInfo().getSign_info().getLists());
                ((ItemViewHolder)holder).rvSigninList.setLayoutManager(new StaggeredGridLayoutManager(7, StaggeredGridLayoutManager.VERTICAL));
                ((ItemViewHolder)holder).rvSigninList.setAdapter(signinAdapter);

                // roundNum indexes the sign-in list. For example, a round_num of "2" reads
                // lists.get(2); if that entry's state is "1", the button offers the doubled reward
                // for day 3 (roundNum + 1).
                final int roundNum = ChangeUtils.parseInt(WelfareInfo.getWelfareInfo().getSign_info().getRound_num());
                final int rewardNum = ChangeUtils.parseInt(WelfareInfo.getWelfareInfo().getSign_info().getLeft_reward_num());
                String state = WelfareInfo.getWelfareInfo().getSign_info().getLists().get(roundNum).getState();
                // Three labels are possible. A state other than "1" gives the plain sign-in text.
                // State "1" with rewardNum above zero gives the doubling offer, and state "1" with
                // rewardNum of zero or less gives the free-draw text.
                if ("1".equals(state)) {
                    ((ItemViewHolder)holder).btnSignin.setText("再领第" + (roundNum + 1) + "天签到翻倍奖励");
                    if (rewardNum <= 0) {
                        ((ItemViewHolder)holder).btnSignin.setText("免费抽1000万金币");
                    }
                } else {
                    ((ItemViewHolder)holder).btnSignin.setText("签到");
                }
                // The state and rewardNum are captured at bind time. The click handler therefore
                // acts on the values the label was built from until the next rebind.
                final String finalState = state;
                ((ItemViewHolder)holder).btnSignin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Already signed in with no rewards left: open the lucky wheel instead
                            if ("1".equals(finalState) && rewardNum <= 0) {
                                if (imgList != null && imgList.size() > 0) {
                                    openWebView(imgList.get(0).getUrl(), "luckturntable");
                                }
                                return;
                            }
                            // The day comes from the same roundNum entry. When that day is already
                            // in state "1", isAgainSignIn is true, so a second press requests the
                            // doubled reward rather than a first sign-in.
                            String day = WelfareInfo.getWelfareInfo().getSign_info().getLists().get(roundNum).getDay();
                            boolean isAgainSignIn = "1".equals(finalState) ? true : false;
                            WelfareManager.getInstance().signin(day,isAgainSignIn, new CallbackData() {
                                @Override
                                public void onSuccess(String param) {
                                    MyCommon.showText(context, "签到成功, 获得金币: " + param);
                                    // The entry is marked "1" locally instead of reloading it from
                                    // the server. Notifying the outer adapter rebinds the card, so
                                    // the button then shows the doubling or free-draw label.
                                    WelfareInfo.getWelfareInfo().getSign_info().getLists().get(roundNum).setState("1");
                                    WelfareAdapter.this.notifyDataSetChanged();
                                    signinAdapter.notifyDataSetChanged();
                                }
                                @Override
                                public void onFail(String msg) {
                                    MyCommon.showText(context, msg);
                                }
                            });
                        } catch (Throwable e) {
                            // This catch covers the list lookup and the signin call. A failure
                            // shows a generic data-error toast instead of crashing the click.
                            e.printStackTrace();
                            MyCommon.showText(context, "签到失败, 数据异常");
                        }
                    }
                });

                // A new adapter is created on every bind and stored in the field, after the one it
                // replaces has stopped its countdown. This way the visibility handler always starts
                // and stops the most recently bound instance, and only one countdown runs.
                if (adGoldAdapter != null) adGoldAdapter.stopTime();
                adGoldAdapter = new WelfareAdGoldAdapter(context, WelfareInfo.getWelfareInfo().getTask_info().getAd(), mAdapter);
                ((ItemViewHolder)holder).rvAdGoldList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                ((ItemViewHolder)holder).rvAdGoldList.setAdapter(adGoldAdapter);

                // The task adapter is given the outer adapter and RecyclerView, and a new one is
                // built on every bind, like the other nested adapters.
                WelfareTaskListAdapter adapter = new WelfareTaskListAdapter(context, WelfareInfo.getWelfareInfo().getTask_info().getFirst(), WelfareInfo.getWelfareInfo().getTask_info().getDaily(), mAdapter, mRecyclerView);
                LinearLayoutManager manager = new LinearLayoutManager(context);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                ((ItemViewHolder)holder).rvTaskList.setLayoutManager(manager);
                ((ItemViewHolder)holder).rvTaskList.setHasFixedSize(true);
                ((ItemViewHolder)holder).rvTaskList.setAdapter(adapter);

                // A 15dp radius is converted to pixels, so the task list gets white rounded
                // corners of the same physical size on every screen density.
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(DensityUtil.dip2px(context, 15));
                gd.setColor(Color.WHITE);
                ((ItemViewHolder)holder).rvTaskList.setBackground(gd);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The whole page is one card, so every notifyDataSetChanged on this adapter rebinds
            // all sections together.
            return 1;
        }

        /**
         * WelfareManager is not involved here: WebViewManager builds the final URL from the
         * activity URL and id. The first banner and the exhausted sign-in button use
         * "luckturntable", and the second banner uses "tiantianred".
         */
        public void openWebView(String actUrl, String actId) {
            WebViewManager.getInstance().showFullScreeWebView(getActivity(), WebViewManager.getInstance().getUrl(actUrl, actId));
        }

        /**
         * The holder looks up each child view once per inflation, so the bind code can reach them
         * through fields.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView tvGoldNum;
            public TextView tvCashText;
            public ImageView ivWelfreActivity1;
            public ImageView ivWelfreActivity2;
            public TextView tvSigninInfo;
            public RecyclerView rvSigninList;
            public Button btnSignin;
            public RecyclerView rvAdGoldList;
            public RecyclerView rvTaskList;

            public ItemViewHolder(View itemView) {
                super(itemView);
                tvGoldNum = itemView.findViewById(R.id.tv_gold_num);
                tvCashText = itemView.findViewById(R.id.tv_cash_text);
                ivWelfreActivity1 = itemView.findViewById(R.id.iv_welfre_activity1);
                ivWelfreActivity2 = itemView.findViewById(R.id.iv_welfre_activity2);
                tvSigninInfo = itemView.findViewById(R.id.tv_signin_info);
                rvSigninList = itemView.findViewById(R.id.rv_signin_list);
                btnSignin = itemView.findViewById(R.id.btn_signin);
                rvAdGoldList = itemView.findViewById(R.id.rv_ad_gold_list);
                rvTaskList = itemView.findViewById(R.id.rv_task_list);
            }
        }
    }
}
