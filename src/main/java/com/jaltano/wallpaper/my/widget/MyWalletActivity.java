/*
 * Shows the user's gold coin balance, its cash estimate, the binding state and a grid of withdraw
 * amounts. onCreate looks up the views, starts WalletManager loading behind a loading view and
 * wires the click handlers. When loading finishes, startLoadData fills the texts from UserInfo and
 * WalletInfo and builds the amount grid once. selectPaymentPosition is shared state: the grid's
 * item listener updates it along with the description text, and the withdraw button checks it.
 */
package com.jaltano.wallpaper.my.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.entity.my.WalletInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.login.iapi.UserCallback;
import com.jaltano.wallpaper.manager.my.WalletManager;
import com.jaltano.wallpaper.my.adpter.WalletAmountListAdapter;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.widget.LoadingView;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.List;

/**
 * 我的钱包
 */
public class MyWalletActivity extends Activity {

    private Activity mActivity;
    private TextView tvTitle;
    private RelativeLayout reBack;

    private TextView tvGoldCoin;
    private TextView tvGoldToAmount;
    private ImageView ivEgg;
    private RelativeLayout rlWxBind;
    private TextView tvBindText;
    private GridView gvAmountList;
    private TextView tvDesc;
    private Button btnWithdraw;

    /**
     * Created on the first startLoadData call only; once it is non-null, later calls skip
     * rebuilding the grid and its listener.
     */
    private WalletAmountListAdapter amountListAdapter;
    /**
     * Index of the chosen withdraw option; starting at 0 shows the first option's description once
     * the list loads, and a negative value counts as no choice.
     */
    private int selectPaymentPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_activity_my_wallet);
        mActivity = this;
        initView();
        initData();
        onClick();
    }


    /**
     * Binds views from the layout and the shared top bar, makes the bar transparent without its
     * divider, tints the status area to match the page, then styles the bind row from the current
     * user.
     */
    public void initView() {
        View topNavbar = findViewById(R.id.bn_top_nav_bar);
        RelativeLayout reTitleLayout = topNavbar.findViewById(R.id.re_wallpaper_my_list_title_layout);
        tvTitle = topNavbar.findViewById(R.id.tv_wallpaper_my_list_titile_text);
        View vLine = topNavbar.findViewById(R.id.v_my_list_line);
        reBack = topNavbar.findViewById(R.id.re_my_list_back);
        tvGoldCoin = findViewById(R.id.tv_wallpaper_my_wallet_current_coin);
        tvGoldToAmount = findViewById(R.id.tv_wallpaper_my_wallet_about_cash_text);
        ivEgg = findViewById(R.id.iv_my_wallet_egg);
        rlWxBind = findViewById(R.id.rl_wallpaper_my_wallet_bind_wx_layout);
        tvBindText = findViewById(R.id.tv_bind_text);
        gvAmountList = findViewById(R.id.gv_wallet_amount_list);
        tvDesc = findViewById(R.id.tv_withdraw_desc);
        btnWithdraw = findViewById(R.id.btn_wallpaper_get_cash);
        vLine.setVisibility(View.GONE);
        reTitleLayout.setBackgroundColor(Color.TRANSPARENT);
        tvTitle.setText("我的钱包");
        ImmersionUtils.show(mActivity, "#FCF3EB");
        // Runs before any wallet data has loaded, so the bind row first shows the prompt or the
        // nickname; startLoadData later writes its own status text into the same view.
        upDataWxView();
    }


    /**
     * Keeps the loading view up while WalletManager initialises, then fills the page from the
     * callback and closes the loading view.
     */
    public void initData() {
        LoadingView loadingView = new LoadingView(mActivity).show("数据加载中...", false);
        WalletManager.getInstance().init(new CallbackData() {
            @Override
            public void onFinish() {
                //回调列表数据请求完成
                startLoadData();
                loadingView.close();
            }
        });
    }


    /**
     * Reads the coin balance from UserInfo and the withdraw options from WalletInfo, both expected
     * to be filled by WalletManager.init. The text views are refreshed on every call, while the
     * grid, its first description and its click listener are set up only the first time.
     */
    public void startLoadData() {
        String goldCoin = UserInfo.getUserInfo().getCoin();
        final List<WalletInfo.WithdrawInfo> wlData = WalletInfo.getWalletInfo().getWithdraw_info();
        tvBindText.setText(UserInfo.getUserInfo().isWx_bind() ? "已绑定" : "未绑定");
        // An empty coin string shows as 0, but the cash estimate below is still formatted by
        // ChangeUtils from the raw string.
        tvGoldCoin.setText(TextUtils.isEmpty(goldCoin) ? "0" : goldCoin);
        tvGoldToAmount.setText("约" + ChangeUtils.goldKeepDecimal(goldCoin) + "元");
        // Because of this guard, the wlData captured by the listener below is the list from the
        // first load.
        if (amountListAdapter != null) return;
        amountListAdapter = new WalletAmountListAdapter(mActivity, wlData);
        gvAmountList.setAdapter(amountListAdapter);
        // With no withdraw option there is no description to show.
        String text = selectPaymentPosition < wlData.size() ? wlData.get(selectPaymentPosition).getDesc() : "";
        tvDesc.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        tvDesc.setText(TextUtils.isEmpty(text) ? "" : text);
        // Keeps tvDesc in step with the grid selection and records the selection for the withdraw
        // button.
        amountListAdapter.setOnItemClickListener(new WalletAmountListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, int selectPosition) {
                // The description is looked up by position, while selectPosition is what
                // gets stored. A negative selectPosition hides the description.
                selectPaymentPosition = selectPosition;
                String explainText = selectPosition >= 0 ? wlData.get(position).getDesc() : "";
                tvDesc.setVisibility(TextUtils.isEmpty(explainText) ? View.GONE : View.VISIBLE);
                tvDesc.setText(TextUtils.isEmpty(explainText) ? "" : explainText);
            }
        });
    }


    /**
     * Listeners read UserInfo at tap time, so they follow any change made by a login during the
     * page's life.
     */
    public void onClick() {
        ivEgg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Tapping the bind row opens the login dialog only when the user is not yet bound; when
        // already bound, the tap does nothing.
        rlWxBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserInfo.getUserInfo().isWx_bind()) {
                    // On a successful login, upDataWxView restyles the row from the updated
                    // UserInfo; cancelling leaves the page unchanged.
                    MyCommon.showLoginDialog(MyWalletActivity.this, new UserCallback() {
                        @Override
                        public void updataUserView() {
                            //用户做了登录成功操作, 该回调方法为登录成功回调
                            upDataWxView();
                        }

                        @Override
                        public void onLoginCancel() {

                        }
                    });
                }
            }
        });
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A negative selection only shows a prompt to choose an amount first.
                if (selectPaymentPosition < 0) {
                    MyCommon.showText(mActivity, "请选择提现的金额");
                }
            }
        });
    }


    /**
     * Builds a background for the bind row with only its top corners rounded. setCornerRadii takes
     * x,y pairs for top-left, top-right, bottom-right and bottom-left, so the eight values give
     * 8dp in pixels to the first two corners and 0 to the last two.
     */
    private void upDataWxView() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        int radius = DensityUtil.dip2px(this, 8);
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        // Unbound users see a bind prompt and bound users see their nickname; both branches use
        // the same grey fill.
        if (!UserInfo.getUserInfo().isWx_bind()) {
            gradientDrawable.setColor(Color.parseColor("#EAEAEA"));
            tvBindText.setText("去绑定>");
        } else {
            gradientDrawable.setColor(Color.parseColor("#EAEAEA"));
            tvBindText.setText(UserInfo.getUserInfo().getNickname());
        }
        rlWxBind.setBackground(gradientDrawable);
    }


    /**
     * Releases what ImmersionUtils.show set up in initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionUtils.destroy(this);
    }

}
