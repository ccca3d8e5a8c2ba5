package com.next.easynavigation.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for EasyNavigationBar (com.next.easynavigation, served by no registry): a bottom tab
 * bar over a ViewPager of fragments. The pager fills the bar; the line and the tab row lie over
 * its bottom edge. Views are built in code.
 */
public class EasyNavigationBar extends FrameLayout {

    private String[] titleItems;
    private int[] normalIconItems;
    private int[] selectIconItems;
    private List<Fragment> fragmentList;
    private FragmentManager fragmentManager;
    private int navigationBackground;
    private int normalTextColor;
    private int selectTextColor;
    private float iconSize;      // dp
    private boolean canScroll;
    private int navigationHeight; // px
    private int lineHeight;       // px
    private OnTabClickListener onTabClickListener;

    private PagerView viewPager;
    private View lineView;
    private final List<LinearLayout> tabs = new ArrayList<>();

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultSetting();
    }

    public EasyNavigationBar defaultSetting() {
        titleItems = new String[0];
        normalIconItems = new int[0];
        selectIconItems = new int[0];
        fragmentList = new ArrayList<>();
        navigationBackground = Color.WHITE;
        normalTextColor = Color.parseColor("#666666");
        selectTextColor = Color.parseColor("#333333");
        iconSize = 22;
        canScroll = false;
        navigationHeight = dp(60);
        lineHeight = 1;
        onTabClickListener = null;
        return this;
    }

    public EasyNavigationBar titleItems(String[] titleItems) {
        this.titleItems = titleItems;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] normalIconItems) {
        this.normalIconItems = normalIconItems;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] selectIconItems) {
        this.selectIconItems = selectIconItems;
        return this;
    }

    public EasyNavigationBar fragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
        return this;
    }

    public EasyNavigationBar navigationBackground(int color) {
        this.navigationBackground = color;
        return this;
    }

    public EasyNavigationBar normalTextColor(int color) {
        this.normalTextColor = color;
        return this;
    }

    public EasyNavigationBar selectTextColor(int color) {
        this.selectTextColor = color;
        return this;
    }

    public EasyNavigationBar iconSize(float dp) {
        this.iconSize = dp;
        return this;
    }

    /**
     * Ignores the size, unlike EasyNavigationBar, which sizes its hint dots with it; this stub
     * draws no hint dots.
     */
    public EasyNavigationBar hintPointSize(float dp) {
        return this;
    }

    public EasyNavigationBar fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public EasyNavigationBar canScroll(boolean canScroll) {
        this.canScroll = canScroll;
        return this;
    }

    /**
     * Ignores the mode, unlike EasyNavigationBar, where a mode such as MODE_ADD adds a centre
     * button; here the tabs are always the plain row that build() makes.
     */
    public EasyNavigationBar mode(int mode) {
        return this;
    }

    public EasyNavigationBar setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
        return this;
    }

    /**
     * Builds the pager and the tabs and selects tab 0.
     */
    public EasyNavigationBar build() {
        // FragmentPagerAdapter tags and places its fragments by the pager's id.
        viewPager = new PagerView(getContext());
        viewPager.setId(View.generateViewId());
        // Legacy mode: the fragments learn of being shown through setUserVisibleHint.
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        // Every tab page stays alive.
        viewPager.setOffscreenPageLimit(Math.max(1, fragmentList.size() - 1));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });
        addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        LinearLayout bottom = new LinearLayout(getContext());
        bottom.setOrientation(LinearLayout.VERTICAL);
        lineView = new View(getContext());
        lineView.setBackgroundColor(Color.parseColor("#CCCCCC"));
        bottom.addView(lineView, LayoutParams.MATCH_PARENT, lineHeight);
        LinearLayout tabRow = new LinearLayout(getContext());
        tabRow.setBackgroundColor(navigationBackground);
        for (int i = 0; i < titleItems.length; i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            tab.addView(icon, dp(iconSize), dp(iconSize));
            TextView title = new TextView(getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setText(titleItems[i]);
            tab.addView(title, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(v, position);
                }
            });
            tabRow.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        bottom.addView(tabRow, LayoutParams.MATCH_PARENT, navigationHeight);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        selectTab(0, false);
        return this;
    }

    private void onTabClick(View tab, int position) {
        if (position == viewPager.getCurrentItem()) {
            if (onTabClickListener != null) {
                onTabClickListener.onTabReSelectEvent(tab, position);
            }
            return;
        }
        // true from the listener keeps the current tab.
        if (onTabClickListener != null && onTabClickListener.onTabSelectEvent(tab, position)) {
            return;
        }
        selectTab(position, false);
    }

    /**
     * Shows the page of the tab and marks the tab; the listener is not called.
     */
    public void selectTab(int position, boolean smoothScroll) {
        viewPager.setCurrentItem(position, smoothScroll);
        showTab(position);
    }

    private void showTab(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            LinearLayout tab = tabs.get(i);
            boolean selected = i == position;
            ((ImageView) tab.getChildAt(0)).setImageResource(selected ? selectIconItems[i] : normalIconItems[i]);
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? selectTextColor : normalTextColor);
        }
    }

    public View getLineView() {
        return lineView;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public int getNavigationHeight() {
        return navigationHeight;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Pager that ignores swipes unless canScroll(true) was set.
     */
    private class PagerView extends ViewPager {

        PagerView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return canScroll && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return canScroll && super.onTouchEvent(ev);
        }
    }

    public interface OnTabClickListener {
        boolean onTabSelectEvent(View view, int position);

        boolean onTabReSelectEvent(View view, int position);
    }
}
