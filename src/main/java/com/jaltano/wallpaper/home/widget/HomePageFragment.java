/*
 * Builds the home screen: one tab and one WallpaperTagFragment page per category from InitInfo, a
 * banner filled by HomeManager, and an optional popup image. init needs root, inflated in
 * onCreateView. It runs initView, initData and onClick in that order, since the later steps use
 * the views found by the first. Each tab uses a custom view with two TextViews, which
 * updateTabText enlarges and bolds for the selected tab and then re-pads to fit the text. The
 * banner arrives through the HomeCallBack methods loadBannerData and loadBannerFail. Liked state
 * returned in an activity result is copied back into the banner list.
 */
package com.jaltano.wallpaper.home.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.jaltano.wallpaper.entity.BannerEntity;
import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.home.adapter.BannerAdapter;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.HomeCallBack;
import com.jaltano.wallpaper.manager.BaseFragment;
import com.jaltano.wallpaper.manager.find.HomeManager;
import com.jaltano.wallpaper.my.widget.OpenVipActivity;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.jaltano.wallpaper.view.adpter.MyImagePagerAdapter;
import com.jaltano.wallpaper.view.webview.WebViewManager;
import com.wallp.dczt.nearme.gamecenter.R;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 首页
 */
public class HomePageFragment extends BaseFragment implements HomeCallBack{

    private String TAG="[HomePageFragment]";
    private View root;
    private TabLayout mTablayout;
    private ViewPager mViewPager;
    /**
     * Category list from InitInfo. Index i here matches tab i and page i, which initData relies on
     * when it attaches custom tab views.
     */
    private List<InitInfo.Content.Kinds> kinds;
    private MyImagePagerAdapter adapter;
    private RelativeLayout rlSearchView;
    private RelativeLayout rlPopupContainer;
    private ImageView ivPopupView;
    private Button btnPopupClose;
    private Button btnExemptAd;
    private Banner mBanner;
    /**
     * Starts empty and is replaced by the list given to loadBannerData. onActivityResult indexes
     * into it with the position it receives.
     */
    private ArrayList<BannerEntity> banners = new ArrayList<>();
    private BannerAdapter mbannerAdapter;
    private AppBarLayout ablBanner;
    private CoordinatorLayout clContainer;
    private boolean isBannerFail=false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the layout's root element are not taken
        // from a container.
        root = inflater.inflate(R.layout.bn_wallpaper_fragment_home_page, null);
        setBarColor("#15BCE7");
        setBarDarkFont(true);
        return root;
    }

    @Override
    public void init() {
        initView();
        initData();
        onClick();
    }

    private void initView() {
        rlSearchView = root.findViewById(R.id.rl_search_view);
        clContainer = root.findViewById(R.id.cl_container);
        btnExemptAd = root.findViewById(R.id.btn_exempt_ad);
        mTablayout = root.findViewById(R.id.bn_fragment_home_tablayout);
        mViewPager = root.findViewById(R.id.bn_home_viewpager);
        mBanner = root.findViewById(R.id.bn_fragment_find_banner);
        ablBanner = root.findViewById(R.id.abl_banner_content);
        rlPopupContainer = root.findViewById(R.id.rl_popup_container);
        btnPopupClose = root.findViewById(R.id.btn_popup_close);
        ivPopupView = root.findViewById(R.id.iv_popup_view);
        // Keeps one page on each side of the current one alive in the pager.
        mViewPager.setOffscreenPageLimit(1);

    }

    private void initData() {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state, and its neighbours stay started.
        adapter = new MyImagePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        kinds = InitInfo.getInitData().getContent().getKinds();

        // Tabs and pages are added in the same order from the same list, so tab i and page i
        // belong to category i.
        for (int i = 0; i <kinds.size() ; i++) {
            mTablayout.addTab(mTablayout.newTab().setText(kinds.get(i).getName()));
            adapter.addFragment(WallpaperTagFragment.newInstance(kinds.get(i)), kinds.get(i).getName());
        }
        mViewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles. That is why the
        // custom views are attached in the loop below, after this call, and not to the tabs made
        // above.
        mTablayout.setupWithViewPager(mViewPager);

        for (int i = 0; i < mTablayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTablayout.getTabAt(i);
            if (tab != null) {
                // updateTabText later reads its TextViews from this custom view, so every tab
                // needs one before it is first styled.
                tab.setCustomView(getTabView(kinds.get(i).getName()));
            }
        }
        // Passes this fragment as the HomeCallBack, so the result arrives in loadBannerData or
        // loadBannerFail.
        HomeManager.getInstance().getTopicSlide(this);

        // 设置初始字体大小
        final Handler handler = new Handler();
        // The selected tab is styled after a 200 ms delay because updateTabText re-pads a tab only
        // once tab.view has a width, and it has none before the first layout pass.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TabLayout.Tab tab = mTablayout.getTabAt(mTablayout.getSelectedTabPosition());
                if (tab != null) {
                    updateTabText(tab, true);
                }
            }
        }, 200);

        //首页弹窗
        String popIcon = InitInfo.getInitData().getContent().getPopups().getFind().getLogo();
        // Without a logo or an attached context, the popup stays hidden. With both, the container
        // becomes visible only once the image has loaded, and a load failure hides it.
        if(!TextUtils.isEmpty(popIcon) && getContext() != null) {
            ImageLoadUtils.displayImg(getContext(),ivPopupView,popIcon,0, new CallbackData() {
                @Override
                public void onSuccess() {
                    rlPopupContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(String errorMsg) {
                    rlPopupContainer.setVisibility(View.GONE);
                }
            });
        }else {
            rlPopupContainer.setVisibility(View.GONE);
        }
    }

    private void onClick() {
        //去除广告
        btnExemptAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OpenVipActivity.class));
            }
        });
        //搜索
        rlSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity()!=null){
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                    getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            }
        });

        //首页弹窗
        ivPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The url is read again on each tap, not when the popup is set up, and an empty
                // url makes the tap do nothing.
                String url = InitInfo.getInitData().getContent().getPopups().getFind().getUrl();
                if (!TextUtils.isEmpty(url)){
                    WebViewManager.getInstance().showFullScreeWebView(getActivity(),WebViewManager.getInstance().
                            getUrl(url,"luckturntable"));
                }
            }
        });

        //首页弹窗
        btnPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlPopupContainer.setVisibility(View.GONE);
            }
        });

        // Selected and reselected tabs get the large bold style, and the tab losing selection gets
        // the normal one.
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabText(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabText(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                updateTabText(tab, true);
            }
        });
        ablBanner.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

            }
        });
    }

    @Override
    public void loadBannerData(ArrayList<BannerEntity> banners) {
        this.banners = banners;
        // Each call builds a new BannerAdapter over the list passed in, and banners points at that
        // same list. This lets onActivityResult change an entry and redraw it through
        // mbannerAdapter.
        mbannerAdapter = new BannerAdapter(banners);
        mbannerAdapter.setContext(getActivity(),"banner");
        mBanner.setAdapter(mbannerAdapter)
                .addBannerLifecycleObserver(getActivity())
                .setIndicator(new CircleIndicator(getActivity()))
                .setIndicatorSelectedColor(Color.parseColor("#15BCE7"))
                .setIndicatorGravity(IndicatorConfig.Direction.CENTER);
    }
    @Override
    public void loadBannerFail(String errorMsg) {
        isBannerFail = true;
        // The banner view is hidden instead of being left empty on the screen.
        mBanner.setVisibility(View.GONE);
    }

    private View getTabView(String title) {
        // Inflates a fresh bn_tab_item for a single tab and writes the same title into both of its
        // TextViews.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.bn_tab_item, null);
        TextView tv = v.findViewById(R.id.tv_top_item);
        tv.setText(title);
        TextView tvHide = v.findViewById(R.id.tv_top_item_hide);
        tvHide.setText(title);
        return v;
    }

    /**
     * Selected tabs use 18sp bold and others use 16sp normal, applied to both TextViews so they
     * stay the same size.
     */
    private void updateTabText(TabLayout.Tab tab, boolean isChecked) {
        TextView tabTv = tab.getCustomView().findViewById(R.id.tv_top_item);
        TextView tabTvHide = tab.getCustomView().findViewById(R.id.tv_top_item_hide);
        //设置字体大小的重要步骤，选中时，字体设置大一些，加粗
        if (isChecked) {
            tabTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tabTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tabTvHide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tabTvHide.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            //未选中，字体恢复常规大小
            tabTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tabTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tabTvHide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tabTvHide.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        tabTv.setText(tab.getText());
        // UNSPECIFIED measure specs give the text its natural width at the new size, with no limit
        // from the tab.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = widthSpec;
        tabTv.measure(widthSpec, heightSpec);
        int textWidth = tabTv.getMeasuredWidth();
        int textHeight = tabTv.getMeasuredHeight();

        int tabWidth = tab.view.getWidth();
        // Before layout the tab reports width 0, and the padding is left as it is.
        if (tabWidth <= 0) {
            return;
        }
        int oldWidth = tabWidth;
        int paddingWidth = tab.view.getPaddingLeft() + tab.view.getPaddingRight();
        int newWidth = textWidth + paddingWidth;
        // Splits the spare width evenly between both sides. Example: a tab 200 wide with padding
        // 10+10 and text 120 gives newWidth 140 and paddingDelta 30, so the padding becomes 40 and
        // 40. A difference of 61 gives 30 through integer division. Text wider than the tab makes
        // the delta negative and reduces the padding.
        int paddingDelta = (oldWidth - newWidth) / 2;
        tab.view.setPadding(tab.view.getPaddingLeft() + paddingDelta, tab.view.getPaddingTop(), tab.view.getPaddingRight() + paddingDelta, tab.view.getPaddingBottom());
    }


    //减小TabLayout条目的margin
    public void reduceMarginsInTabs(TabLayout tabLayout, int marginOffset) {
        // Treats the first child of the TabLayout as the strip that holds the tab views. If that
        // child is not a ViewGroup, nothing changes.
        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof ViewGroup) {
            ViewGroup tabStripGroup = (ViewGroup) tabStrip;
            for (int i = 0; i < tabStripGroup.getChildCount(); i++) {
                View tabView = tabStripGroup.getChildAt(i);
                // Only tab views whose layout params support margins are changed. Both margins are
                // set to marginOffset, replacing any earlier value.
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = marginOffset;
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = marginOffset;
                }
            }
            tabLayout.requestLayout();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        if (resultCode == Activity.RESULT_OK && data != null){
            int position = data.getIntExtra("position", -1);
            int likeCount = data.getIntExtra("likeCount", -1);
            boolean liked = data.getBooleanExtra("liked", false);
            // A missing position extra (-1) returns before touching banners. A missing likeCount
            // keeps the liked flag just written but skips the count and the redraw.
            if (position<0) return;
            banners.get(position).setLiked(liked);
            if (likeCount<0) return;
            banners.get(position).setLike_count(likeCount);
            mbannerAdapter.notifyDataSetChanged();
        }

    }
}
