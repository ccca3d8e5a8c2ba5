/*
 * A test fragment that inflates the bn_tag_item layout without a parent and sets its tv_top_item
 * text to "测试".
 */
package com.jaltano.wallpaper.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaltano.wallpaper.manager.BaseFragment;
import com.wallp.dczt.nearme.gamecenter.R;

/**
 * 测试界面
 *
 */

public class TestFragment  extends BaseFragment {
    private View root;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, no container supplies layout params to the inflated root.
        root = inflater.inflate(R.layout.bn_tag_item, null);
        TextView tv = root.findViewById(R.id.tv_top_item);
        tv.setText("测试");
        return root;
    }

}
