/*
 * Shows a modal progress dialog built entirely in code: a rounded translucent panel with a spinner
 * above a message. Each call to show creates a fresh Dialog and keeps only the latest one in the
 * dialog field, which close dismisses and clears. show returns the instance, so one expression can
 * create and show the dialog and the result can be kept for close.
 */
package com.jaltano.wallpaper.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltano.wallpaper.utils.DensityUtil;

/**
 * 加载中弹窗(代码创建): 转圈 + 提示文字
 */
public class LoadingView {
    private Context context;
    private Dialog dialog;

    public LoadingView(Context context) {
        this.context = context;
    }

    /**
     * @param msg        提示文字
     * @param cancelable 是否可以返回键取消
     */
    public LoadingView show(String msg, boolean cancelable) {
        // Gives 20 dp of padding around the panel; the message uses half of it, 10 dp, as a gap
        // above its text to separate it from the spinner.
        int padding = DensityUtil.dip2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(DensityUtil.dip2px(context, 8));
        layout.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        textView.setPadding(0, padding / 2, 0, 0);
        textView.setText(msg);
        layout.addView(textView);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // The window's own background is made transparent so only the rounded panel shows, not
            // a rectangular dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        try {
            dialog.show();
        } catch (Throwable e) {
            //页面已关闭时无法显示
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 关闭弹窗, 可重复调用
     */
    public void close() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) dialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Clearing the field makes later calls return at once, even when dismiss threw.
            dialog = null;
        }
    }
}
