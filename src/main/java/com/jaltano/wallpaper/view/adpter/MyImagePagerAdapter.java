/*
 * Backs a ViewPager with fragments and titles that addFragment appends in pairs, so index i of
 * both lists always describes the same page. getItem, getCount and getPageTitle only read these
 * lists, and the behavior flag goes unchanged to FragmentStatePagerAdapter.
 */
package com.jaltano.wallpaper.view.adpter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager的Fragment适配器, 页面标题供TabLayout.setupWithViewPager使用
 */
public class MyImagePagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public MyImagePagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    /**
     * 添加页面, 需在setAdapter之前调用
     */
    public void addFragment(Fragment fragment, String title) {
        // Both lists grow together; getPageTitle relies on titles being as long as fragments.
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
