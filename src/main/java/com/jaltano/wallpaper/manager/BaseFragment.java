/*
 * Base class for the home tabs. It runs the subclass's init once the view exists and reapplies the
 * tab's status bar settings each time the tab becomes visible, both on a visible hint and on
 * resume while already visible. A subclass sets the bar color, font and title bar before that
 * moment. A detail screen can register onUpDataInfo and call loadMoreData to receive further
 * items.
 */
package com.jaltano.wallpaper.manager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.utils.ImmersionUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 主页Tab的Fragment基类
 * 子类在onCreateView中设置状态栏参数, 视图创建后调用init();
 * 所有Tab共用Activity的状态栏, 所以在Tab可见(setUserVisibleHint(true)或可见时onResume)时重新设置.
 */
public abstract class BaseFragment extends Fragment implements Serializable {

    //状态栏颜色, 为空时不设置颜色
    private String barColor = "";
    //状态栏深色字体
    private boolean barDarkFont = false;
    //需要下移状态栏高度的标题栏
    private transient View titleBar;
    //加载更多数据的回调
    protected transient onUpDataInfo upDataInfo;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so init runs again whenever the view is rebuilt.
        init();
    }

    /**
     * 视图创建后调用, 子类在此初始化
     */
    public void init() {
    }

    public void setBarColor(String color) {
        this.barColor = color;
    }

    public void setBarDarkFont(boolean darkFont) {
        this.barDarkFont = darkFont;
    }

    public void setTitlebar(View view) {
        this.titleBar = view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers returning to this screen, when no new visibility hint arrives.
        if (getUserVisibleHint()) {
            initBar();
        }
    }

    /**
     * 设置当前Tab的状态栏
     */
    private void initBar() {
        Activity activity = getActivity();
        // A visibility hint can come before the fragment is attached, when there is no activity
        // yet.
        if (activity == null) {
            return;
        }
        ImmersionUtils.setView(activity, barColor, 0, barDarkFont, titleBar);
    }

    /**
     * 设置数据更新回调(详情页加载更多)
     */
    public void setUpDataInfo(onUpDataInfo upDataInfo) {
        this.upDataInfo = upDataInfo;
    }

    /**
     * 加载更多数据, 结果通过onUpDataInfo返回; 子类按需实现
     */
    public void loadMoreData() {
    }

    public interface onUpDataInfo {
        void upDataInfo(List<Imges> datas);
    }
}
