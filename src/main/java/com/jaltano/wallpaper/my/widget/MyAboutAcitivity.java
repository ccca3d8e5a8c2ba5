/*
 * Shows an about screen with a fixed title, the app's version name and icon read through ApkInfo,
 * and a back button that closes the activity. onCreate binds the views, fills them, then wires the
 * click, in that order because initData and onClick use fields set in initView.
 */
package com.jaltano.wallpaper.my.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.wallpaper.utils.ApkInfo;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.wallp.dczt.nearme.gamecenter.R;

/**
 * 我的-关于我们
 * */
public class MyAboutAcitivity extends Activity {

    private RelativeLayout reBack;
    private TextView tvVersion;
    private ImageView ivAppIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_activity_my_about);
        initView();
        initData();
        onClick();
    }

    public void initView(){
        View titlebar = findViewById(R.id.bn_top_nav_bar);
        TextView middleView = titlebar.findViewById(R.id.tv_wallpaper_my_list_titile_text);
        reBack = titlebar.findViewById(R.id.re_my_list_back);
        tvVersion = findViewById(R.id.tv_version);
        ivAppIcon = findViewById(R.id.iv_app_icon);
        middleView.setText("关于我们");
        // Applies a white status bar style; ImmersionUtils.destroy in onDestroy is its
        // counterpart.
        ImmersionUtils.show(this,"#FFFFFF");
    }

    private void initData() {
        // Prefixes the version name with a label and a lowercase v.
        tvVersion.setText("版本号: v" + ApkInfo.getVersionName(this));
        ivAppIcon.setImageResource(ApkInfo.getApkIcon(this));
    }

    private void onClick(){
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
