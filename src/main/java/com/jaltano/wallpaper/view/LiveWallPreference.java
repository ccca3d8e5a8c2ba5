/*
 * An activity that shows the activity_live_wall_preference layout in a window flagged to draw the
 * system wallpaper behind its content.
 */
package com.jaltano.wallpaper.view;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.wallp.dczt.nearme.gamecenter.R;

/**
 * 实现动态壁纸设置activity
 *
 */

public class LiveWallPreference extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_wall_preference);
        //FLAG_SHOW_WALLPAPER activity是否需要显示在壁纸之上
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
    }
}
