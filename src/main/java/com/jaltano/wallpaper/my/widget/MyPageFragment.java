/*
 * Builds the account page: it shows login and membership state, the local image cache size and an
 * optional promotion popup, and it opens the download, favourites, about, membership and wallet
 * screens. initView puts the views back to their logged-out defaults and decides whether the popup
 * shows. initData reads the shared UserInfo; when LoginManager reports a login it overwrites those
 * defaults with the user's name, avatar and membership state, and otherwise it falls back to
 * initView. initData runs on each onResume and whenever userCallback fires, which happens after
 * the login dialog or after the user-info request that setUserVisibleHint starts. onCreateView
 * must find every view before initView and onClick touch them.
 */
package com.jaltano.wallpaper.my.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.login.iapi.UserCallback;
import com.jaltano.wallpaper.manager.BaseFragment;
import com.jaltano.wallpaper.manager.login.LoginManager;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.GlideCacheUtil;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.webview.WebViewManager;
import com.wallp.dczt.nearme.gamecenter.R;

public class MyPageFragment extends BaseFragment{

    private RelativeLayout reDownload;
    private RelativeLayout reCollection;
    private RelativeLayout reAbout;
    private RelativeLayout rlClearCache;
    private RelativeLayout rlUserInfo;
    private RelativeLayout rlGoldInfo;
    private RelativeLayout rlPopupContainer;

    private ImageView ivUserIcon;
    private TextView tvUserName;
    private TextView tvVipInfo;
    private TextView tvVipTime;
    private TextView tvGetCash;
    private TextView tvCacheText;
    private Button btnLogout;
    private Button btnOpenVip;
    private Button btnPopupClose;
    private ImageView ivPopupView;

    private View root;
    private UserCallback userCallback;
    private boolean isWxBind;
    /**
     * Copied from UserInfo on every initData pass; only a vipStatus of "1" selects the member
     * labels.
     */
    private String vipStatus;
    private String vipTime;
    /**
     * Layout params of the name label, captured once in initView with a 15dp top margin and
     * applied again on each logged-in refresh.
     */
    private RelativeLayout.LayoutParams nameParams;
    /**
     * Avatar URL now on screen. initData reloads the image only when UserInfo reports a different
     * URL, and initView resets this to empty so the next login always loads its avatar.
     */
    private String aUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.bn_wallpapge_fragment_my_page, null);
        setBarColor("#15BCE7");
        setBarDarkFont(true);

        btnOpenVip = root.findViewById(R.id.btn_my_open_vip);
        reDownload = root.findViewById(R.id.re_wallpaper_my_page_download);
        reCollection = root.findViewById(R.id.re_wallpaper_my_page_collection);
        reAbout = root.findViewById(R.id.re_wallpaper_my_page_about);
        rlClearCache = root.findViewById(R.id.re_wallpaper_my_page_clear);
        tvGetCash = root.findViewById(R.id.tv_wallpaper_my_page_go_get_cash);
        rlPopupContainer = root.findViewById(R.id.rl_popup_container);
        btnPopupClose = root.findViewById(R.id.btn_popup_close);
        ivPopupView = root.findViewById(R.id.iv_popup_view);

        rlUserInfo = root.findViewById(R.id.rl_user_info);
        rlGoldInfo = root.findViewById(R.id.rl_gold_info);
        ivUserIcon = root.findViewById(R.id.iv_wallpaper_user_icon);
        tvUserName = root.findViewById(R.id.tv_wallpaper_my_user_name);
        tvVipInfo = root.findViewById(R.id.tv_wallpaper_my_vip);
        tvVipTime = root.findViewById(R.id.tv_wallpaper_my_vip_date);
        tvCacheText = root.findViewById(R.id.tv_wallpaper_my_cache_text);
        btnLogout = root.findViewById(R.id.bn_btn_wallpaper_my_logout);
        initView();
        onClick();
        // Created after the views exist because its refresh writes to them. It is handed to
        // LoginManager and to the login dialog, which call it when user data changes.
        userCallback = new UserCallback() {
            @Override
            public void updataUserView() {
                // updataUserView may be called off the main thread, so the refresh is posted to
                // the UI thread before any view is touched. A fragment that has left its activity
                // has nothing to refresh.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }
        };
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes from UserInfo each time the page comes back, including on return from any of
        // the screens opened here.
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // Asks LoginManager for user info when the page becomes visible; the reply reaches
            // userCallback, which runs initData again on the UI thread.
            LoginManager.getInstance().getUserInfo(getContext(), userCallback);
        }
    }

    private void initView(){

        // The same params object is kept in nameParams, so initData can apply it again without
        // recomputing the margin.
        nameParams = (RelativeLayout.LayoutParams) tvUserName.getLayoutParams();
        if(getContext() != null){
            // 15dp converted to pixels for this screen's density.
            nameParams.topMargin = DensityUtil.dip2px(getContext(), 15);
            ImageLoadUtils.displayRoundImg(getContext(), ivUserIcon, "", R.mipmap.bn_default_avatar);
            // Forgetting the last URL makes the next login's avatar load even when it matches the
            // previous one.
            aUrl = "";
        }
        tvUserName.setLayoutParams(nameParams);
        tvUserName.setText("请登录");
        btnOpenVip.setText("开通会员");
        tvVipTime.setText("尚未开通会员");
        tvVipInfo.setText("非会员");
        tvVipInfo.setBackgroundColor(Color.TRANSPARENT);

        // Cache size text as GlideCacheUtil formats it; the clear-cache handler refreshes it again
        // after clearing.
        tvCacheText.setText(GlideCacheUtil.getInstance().getCacheSize(getContext()));
        btnLogout.setVisibility(View.GONE);

        // Popup image from the init config. The container becomes visible only once the image has
        // loaded, so a failed load leaves the popup hidden.
        String logo = InitInfo.getInitData().getContent().getPopups().getMy().getLogo();
        if(!TextUtils.isEmpty(logo) && getContext() != null){
            ImageLoadUtils.displayImg(getContext(), ivPopupView, logo, 0, new CallbackData() {
                @Override
                public void onSuccess() {
                    rlPopupContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(String msg) {
                    rlPopupContainer.setVisibility(View.GONE);
                }
            });
        }else{
            rlPopupContainer.setVisibility(View.GONE);
        }
    }

    private void initData(){
        // All fields are read first. The logged-in branch uses them, while the logged-out branch
        // ignores them and resets the page.
        String nickName = UserInfo.getUserInfo().getNickname();
        String avatar_url = UserInfo.getUserInfo().getAvatar_url();
        isWxBind = UserInfo.getUserInfo().isWx_bind();
        String uid = UserInfo.getUserInfo().getUid();
        vipStatus = UserInfo.getUserInfo().getVipStatus();
        vipTime = UserInfo.getUserInfo().getVipTime();

        if(!LoginManager.getInstance().isLogin()){
            initView();
        }else{
            tvUserName.setText(nickName);
            tvUserName.setLayoutParams(nameParams);
            // Skips reloading the avatar when the URL is unchanged, as on most onResume calls.
            if(getContext() != null && !aUrl.equals(avatar_url)) {
                aUrl = avatar_url;
                ImageLoadUtils.displayRoundImg(getContext(), ivUserIcon, aUrl, R.mipmap.bn_default_avatar);
            }
            btnLogout.setVisibility(View.VISIBLE);
            // Only a vipStatus of "1" switches to the member labels and member badge; any other
            // value keeps the labels that initView or an earlier pass set.
            if("1".equals(vipStatus)){
                btnOpenVip.setText("立即续费");
                // A vipTime of exactly "9999-99-99" gets a fixed label; any other value is shown
                // followed by the expiry suffix.
                if("9999-99-99".equals(vipTime)){
                    tvVipTime.setText("终身会员");
                }else{
                    tvVipTime.setText(vipTime + " 到期");
                }
                tvVipInfo.setText("正式会员");
                tvVipInfo.setBackgroundResource(R.drawable.bn_my_vip_text);
            }
        }

    }

    private void onClick(){
        // Opens the login dialog when logged out. The dialog reports back through userCallback, so
        // the page refreshes after a successful login.
        rlUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!LoginManager.getInstance().isLogin()){
                    MyCommon.showLoginDialog(getActivity(), userCallback);
                }else{
                    MyCommon.showText(getActivity(),"个人信息");
                }
            }
        });
        reDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyListActivity.class);
                // The type extra is the only difference from the favourites entry below, which
                // passes my_like.
                intent.putExtra("type","my_download");
                startActivity(intent);
            }
        });
        reCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyListActivity.class);
                intent.putExtra("type","my_like");
                startActivity(intent);
            }
        });
        reAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyAboutAcitivity.class);
                startActivity(intent);
            }
        });
        btnOpenVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!LoginManager.getInstance().isLogin()){
                    MyCommon.showLoginDialog(getActivity(), userCallback);
                }else{
                    startActivity(new Intent(getActivity(), OpenVipActivity.class));
                }

            }
        });
        // One listener shared by the gold row and the cash link, both of which open the wallet.
        View.OnClickListener walletClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyWalletActivity.class));
            }
        };
        rlGoldInfo.setOnClickListener(walletClickListener);
        tvGetCash.setOnClickListener(walletClickListener);
        rlClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clearing runs from the negative button, labelled 是, and the positive button,
                // labelled 否, only dismisses the dialog.
                new AlertDialog.Builder(getContext()).setTitle("是否需要清理缓存").setMessage("清理缓存后需要消耗流量进行重新加载壁纸").setNegativeButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label update on onClearCache is posted to the UI thread; a fragment
                        // without an activity skips the update.
                        GlideCacheUtil.getInstance().clearImageDiskCache(getContext(), new CallbackData() {
                            @Override
                            public void onClearCache() {
                                if(getActivity() == null){
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvCacheText.setText(GlideCacheUtil.getInstance().getCacheSize(getContext()));
                                    }
                                });
                            }
                        });
                    }
                }).setPositiveButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the page drops back to its logged-out defaults through initView. On
                // failure the page stays as it is and only a message is shown.
                LoginManager.getInstance().logout( getContext(), new CallbackData(){
                    @Override
                    public void onSuccess() {
                        initView();
                        MyCommon.showText(getActivity(), "账号退出成功");
                    }

                    @Override
                    public void onFail(String s) {
                        MyCommon.showText(getContext(), "账号退出失败, 请重新尝试");
                    }
                });
            }
        });
        ivPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from the init config at click time; an empty URL makes the tap
                // do nothing.
                String url = InitInfo.getInitData().getContent().getPopups().getMy().getUrl();
                if(!TextUtils.isEmpty(url)){
                    WebViewManager.getInstance().showFullScreeWebView(getActivity(), WebViewManager.getInstance().getUrl(url, "tiantianred"));
                }
            }
        });
        btnPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the popup only until initView runs again, on logout or on a logged-out
                // initData such as onResume, which may show it again.
                rlPopupContainer.setVisibility(View.GONE);
            }
        });

    }
}
