/*
 * Lists the user's downloads or favourites, chosen by the "type" intent extra, in three swipeable
 * tabs for live wallpapers, static wallpapers and avatars. Each tab hosts a MyPhotoListFragment
 * created with the same type and its own category code. The TabLayout is bound to the ViewPager so
 * that tabs and pages move together. The back button closes the screen, and onDestroy pairs with
 * the status bar setup done in onCreate.
 */
package com.jaltano.wallpaper.my.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.view.adpter.MyImagePagerAdapter;
import com.wallp.dczt.nearme.gamecenter.R;

public class MyListActivity extends FragmentActivity{
    //动态壁纸、静态壁纸、精选头像
    private TabLayout mTablayout;
    private ViewPager mViewPager;
    private MyImagePagerAdapter adapter;
    private RelativeLayout reBack;
    private String  type;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_activity_my_list);
        // A failure in the status bar setup is only logged, so the screen still opens.
        try {
            //透明状态栏
            ImmersionUtils.show(this,"#FFFFFF");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Null when the extra is absent, which, like any value other than "my_download", gives the
        // favourites title.
        type = getIntent().getStringExtra("type");
        View titlebar = findViewById(R.id.bn_top_nav_bar);
        tvTitle = titlebar.findViewById(R.id.tv_wallpaper_my_list_titile_text);
        mTablayout = findViewById(R.id.bn_wallpaper_my_list_tablayout);
        mViewPager = findViewById(R.id.vp_wallpaper_my_pager);
        // Keeps one page alive on each side of the current one, so with three pages the middle tab
        // keeps both neighbours.
        mViewPager.setOffscreenPageLimit(1);
        reBack = titlebar.findViewById(R.id.re_my_list_back);
        if ("my_download".equals(type)){
            tvTitle.setText("我的下载");
        }else{
            tvTitle.setText("我的收藏");
        }
        mTablayout.addTab(mTablayout.newTab().setText("动态壁纸"));
        mTablayout.addTab(mTablayout.newTab().setText("静态壁纸"));
        mTablayout.addTab(mTablayout.newTab().setText("精选头像"));
        // With this behaviour only the visible fragment reaches the resumed state; the others stay
        // started.
        adapter = new MyImagePagerAdapter(getSupportFragmentManager(),FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Category codes "1", "2" and "3" follow the tab order, so the order of the addFragment
        // calls must match the tabs.
        adapter.addFragment(MyPhotoListFragment.newInstance(type,"1"),"动态壁纸");
        adapter.addFragment(MyPhotoListFragment.newInstance(type,"2"),"静态壁纸");
        adapter.addFragment(MyPhotoListFragment.newInstance(type,"3"),"精选头像");
        mViewPager.setAdapter(adapter);
        // setupWithViewPager clears the tabs added above and rebuilds them from the adapter's
        // pages, so the adapter's titles are the ones shown.
        mTablayout.setupWithViewPager(mViewPager);
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionUtils.destroy(this);
    }
}
