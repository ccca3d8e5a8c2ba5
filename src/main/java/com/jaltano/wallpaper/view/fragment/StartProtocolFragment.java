/*
 * Startup consent dialog for the user agreement and privacy policy, built once into a cached
 * FrameLayout. The left button refuses: it closes the dialog and host activity, then kills the
 * app's own process. The right button saves true under NAME/IS_SHOW through SpUtil and dismisses.
 * Two orange clickable spans in the text open the agreement or privacy page full screen. Every
 * dismissal reports code 0 with a "关闭" message to the BaseDialog callback, if one is set.
 */
package com.jaltano.wallpaper.view.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.SpUtil;
import com.jaltano.wallpaper.view.webview.WebViewManager;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.wallp.dczt.nearme.gamecenter.R;

/**
 * 启动协议弹窗
 *
 */
public class StartProtocolFragment extends BaseDialog {
    public static String IS_AGREE = "is_agree_start_protocol";
    /**
     * NAME and IS_SHOW are passed to SpUtil as the name and key under which the agree button
     * records its choice.
     */
    public static String IS_SHOW = "is_show_start_protocol";
    public static String NAME = "start_protocol";

    private FrameLayout rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // rootView is built only on the first call; later calls return the same FrameLayout
        // without running initView again.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }


        return rootView;
    }

    @Override
    protected int getLayoutResId() {
        // Returns 0 because onCreateView builds the view in code.
        return 0;
    }

    public void initView() {
        // Inflated with no parent; it is added to rootView as the last step of initView.
        View containerView = LayoutInflater.from(getActivity()).inflate(R.layout.bn_fragment_user_policy_prompt, null);
        TextView tvContact = containerView.findViewById(R.id.bn_tv_contact);
        Button btnLeft = containerView.findViewById(R.id.bn_btn_left);
        Button btnRight = containerView.findViewById(R.id.bn_btn_right);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LogUtil.d("[StartProtocolFragment] onClick cancel");
                    // Refusal ends the app: the dialog and host activity close first, then the
                    // current process is killed if its pid is non-zero. Any Throwable, for example
                    // from a null activity, is printed and ignored.
                    dismiss();
                    getActivity().finish();

                    int pid = android.os.Process.myPid();
                    if (pid != 0) {
                        android.os.Process.killProcess(pid);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("[StartProtocolFragment] onClick agree");
                // This writes only the IS_SHOW key, with the value true.
                SpUtil.getInstance().saveSp(getActivity(), NAME, IS_SHOW, true);
                dismiss();
            }
        });
        SpannableString ssAgreement = new SpannableString("《用户协议》");
        // The span covers the whole string, 0 to length. EXCLUSIVE_EXCLUSIVE keeps text appended
        // right beside it from becoming part of the link.
        ssAgreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                LogUtil.d("[StartProtocolFragment] onClick agreement");
                showProtocol("agreement");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Calling super first keeps the default link styling; only the colour is replaced.
                ds.setColor(Color.parseColor("#EA8B47"));
            }
        }, 0, ssAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ssPrivacy = new SpannableString("《隐私政策》");
        ssPrivacy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                LogUtil.d("[StartProtocolFragment] onClick privacy");
                showProtocol("privacy");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#EA8B47"));
            }
        }, 0, ssPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText replaces any earlier text, and each append adds to the end; appending the
        // SpannableStrings keeps their clickable spans.
        tvContact.setText("1、我们会遵循隐私政策收集、使用信息、但不会仅因同意本隐私政策而采用强制捆绑的方式收集信息\n");
        tvContact.append("2、为了识别您的设备信息、方便注册认证，我们会申请获取您的手机号码、IMEI权限；为了你游览咨询级缓存文件，我们会申请存储权限；只有经过明示授权才会在实现功能或服务时使用；\n");
        tvContact.append("3、您可查看完整版 ");
        tvContact.append(ssPrivacy);
        tvContact.append(" 与 ");
        tvContact.append(ssAgreement);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        tvContact.setMovementMethod(LinkMovementMethod.getInstance());

        rootView.addView(containerView);
    }

    /**
     * Any type other than "agreement" opens the privacy page; for example, "privacy" loads
     * /index/privacy/index/ followed by the app id. Failures are printed and ignored.
     */
    private void showProtocol(String type) {
        try {
            if (type.equals("agreement")) {
                WebViewManager.getInstance().showFullScreeWebView(getActivity(), "https://api.wallpaper.example/index/privacy/user/"+ WallpaperAppManager.getInstance().getAppId(), true, null);
            } else {
                WebViewManager.getInstance().showFullScreeWebView(getActivity(), "https://api.wallpaper.example/index/privacy/index/"+WallpaperAppManager.getInstance().getAppId(), true, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs on every dismissal, including the one made by the agree button, so callers get code
        // 0 however the dialog closed.
        if (getCallBack() != null) {
            getCallBack().onFinished(0, MyCommon.jsonMsg("关闭"));
        }
    }
}
