/*
 * Dialog that shows the user agreement or the privacy policy in an embedded web view, with every
 * view built in code. setType must be called before the view is first created, because initView
 * reads type once for both the title and the URL. "agreement" selects the user agreement; any
 * other value, including the default empty string, selects the privacy policy. The layout is built
 * once per instance into the cached rootView, and a close icon at the top right dismisses the
 * dialog.
 */
package com.jaltano.wallpaper.view.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.view.webview.BaseWebView;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.wallp.dczt.nearme.gamecenter.R;

/**
 * 用户协议弹窗
 *
 */

public class UserProtocolDialogFragment extends BaseDialog {

    private FrameLayout rootView;

    private BaseWebView webView;

    private String type = "";

    /**
     * "agreement" 代表 协议
     * 其他 代表 隐私政策
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Building only when rootView is null means a later call to setType does not change an
        // existing view.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }
        return rootView;
    }

    private void initView() {
        // The content column wraps its content inside the FrameLayout root.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(params);
        container.setBackgroundResource(R.drawable.bn_my_item_bg);


        // 添加close
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 35), DensityUtil.dip2px(getActivity(), 35));
        ImageView close = new ImageView(getActivity());
        close.setImageDrawable(getResources().getDrawable(R.mipmap.bn_btn_close));
        int padding = DensityUtil.dip2px(getActivity(), 12);
        close.setPadding(padding, padding, padding, padding);
        // In a vertical LinearLayout, RIGHT gravity aligns the icon horizontally to the right
        // edge.
        closeParams.gravity = Gravity.RIGHT;
        close.setLayoutParams(closeParams);


        // 标题
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView title = new TextView(getActivity());
        // type must not be null here; equals is called on it directly.
        title.setText(type.equals("agreement") ? "用户协议" : "隐私政策");
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleParams.gravity = Gravity.CENTER;
        titleParams.bottomMargin = DensityUtil.dip2px(getActivity(), 10);
        title.setLayoutParams(titleParams);

        webView = new BaseWebView(getActivity(),"protocol");
        // MATCH_PARENT on both axes lets the page take the full width and the space left below the
        // title.
        webView.getWebView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getWebView().setBackgroundColor(Color.RED);

        // The order of these calls sets the top-to-bottom order: close icon, title, page.
        container.addView(close);
        container.addView(title);
        container.addView(webView.getWebView());

        rootView.addView(container);

        // Both URLs end with the app id from WallpaperAppManager, for example /index/privacy/user/
        // followed by that id.
        if (type.equals("agreement")) {
            webView.getWebView().loadUrl("https://api.wallpaper.example/index/privacy/user/" + WallpaperAppManager.getInstance().getAppId());
        } else {
            webView.getWebView().loadUrl("https://api.wallpaper.example/index/privacy/index/" + WallpaperAppManager.getInstance().getAppId());
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        // Returns 0 because the view is assembled in initView rather than from a layout resource.
        return 0;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
