/*
 * Checkout screen that shows the package price from the launching intent and starts a purchase
 * through OpenVipManager with payment code 1 or 2. OpenVipManager answers through the BuyCallback
 * methods: getOrderSuccess opens the payment by URI in another app or in a web view, and
 * onBuySuccess or onBuyFail ends the attempt. isBuy blocks a second purchase while one is running,
 * and isJumpApp makes onResume query the order sn after the user returns from an external app. A
 * successful purchase returns RESULT_PAID to the caller and closes the screen.
 */
package com.jaltano.wallpaper.my.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.wallpaper.manager.my.OpenVipManager;
import com.jaltano.wallpaper.my.iapi.BuyCallback;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.widget.LoadingView;
import com.wallp.dczt.nearme.gamecenter.R;

/**
 * 充值界面
 */
public class PaymentActivity extends Activity implements BuyCallback {

    /**
     * Result code for a completed purchase; OpenVipActivity closes itself when it receives it.
     */
    public static final int RESULT_PAID = 1001;

    private Activity mActivity;
    private ImageView btnInfo;
    private TextView tvTitle;
    private Button btnWxBuy;
    private Button btnAliBuy;
    private TextView tvAmount;
    private RelativeLayout btnBack;

    /**
     * True from startBuy until onBuyFail or onBuySuccess runs; while it is set, taps on either pay
     * button only show a wait message.
     */
    private boolean isBuy = false;
    private LoadingView dialog;
    /**
     * Set only when payment opens in an external app, so that onResume checks the order state with
     * sn; either end callback clears it.
     */
    private boolean isJumpApp = false;
    private String sn;
    private String data;
    private String type;
    private String productID;
    private String amount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_activity_payment);
        mActivity = this;
        initView();
        initData();
        onClick();
    }


    public void initView() {
        View vTopNavbar = findViewById(R.id.bn_top_nav_bar);
        tvTitle = vTopNavbar.findViewById(R.id.tv_wallpaper_my_list_titile_text);
        btnInfo = vTopNavbar.findViewById(R.id.bn_btn_info);
        btnWxBuy = findViewById(R.id.btn_wallpaper_payment_wx);
        btnAliBuy = findViewById(R.id.btn_wallpaper_payment_alipay);
        tvAmount = findViewById(R.id.tv_paytment_amount);
        tvAmount.getPaint().setFakeBoldText(true);
        btnBack = vTopNavbar.findViewById(R.id.re_my_list_back);
        tvTitle.setText("官方收银台");
        btnInfo.setVisibility(View.VISIBLE);
        ImmersionUtils.show(this, "#FFFFFF");
    }



    /**
     * Reads amount and product_id as sent by OpenVipActivity; if the formatted amount is empty,
     * the price text keeps its layout default.
     */
    public void initData() {
        mActivity.getIntent().getStringExtra("title");
        amount = mActivity.getIntent().getStringExtra("amount");
        productID = mActivity.getIntent().getStringExtra("product_id");
        String amountSub = ChangeUtils.amountKeepDecimal(amount);
        if (!TextUtils.isEmpty(amountSub)) {
            tvAmount.setText("￥" + amountSub + "元");
        }
    }


    public void onClick() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyCommon.showText(mActivity, "客服信息");
            }
        });
        // The two pay buttons differ only in the payment code, 1 or 2, that they pass to startBuy.
        btnWxBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBuy("1");
            }
        });
        btnAliBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBuy("2");
            }
        });
    }

    // ----------------------------------------------  调用购买 ----------------------------------------------

    public void startBuy(String payment) {
        if (isBuy) {
            LogUtil.d("start vip buy in...");
            MyCommon.showText(mActivity, "正在支付中, 前稍等");
            return;
        }
        LogUtil.d("start vip buy");
        // Set before buy is called, so a second tap during the request is rejected; the loading
        // view stays open until a callback closes it.
        isBuy = true;
        dialog = new LoadingView(mActivity).show("正在启动支付, 请稍等...", false);
        OpenVipManager.getInstance().buy(payment, productID, amount, this);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first start, when isJumpApp is still false; each later resume
        // while it is true queries the order again.
        if (isJumpApp) {
            LogUtil.d("start check order state");
            OpenVipManager.getInstance().getOrderState(mActivity, sn, PaymentActivity.this); // 查询订单发货状况, 回调查询结果
        }
    }

    // 购买回调
    @Override
    public void getOrderSuccess(String json_sn, int json_type, String json_data) {
        LogUtil.d("get order success start buy, sn: " + json_sn + ", type: " + json_type + ", data: " + json_data);
        // Stored before dispatch so onResume can query this order after the user returns from the
        // external app.
        sn = json_sn;
        // Type 0 fails, 1 opens json_data as a URI in another app, and 2 loads it in a web view
        // that reports back through this callback. Any other value matches no branch, leaving
        // isBuy set and the loading view open.
        if (json_type == 0) {
            onBuyFail("打开付款页面失败, 类型错误");
        } else if (json_type == 1) {
            isJumpApp = true;
            try {
                Uri uri = Uri.parse(json_data);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Throwable e) { //防止 包名错误或支付协议未找到
                e.printStackTrace();
                onBuyFail("启动应用失败, 请检查是否已安装对应的应用");
            }
        } else if (json_type == 2) {
            //打开webView付款页面
            OpenVipManager.getInstance().showBuyWebView(PaymentActivity.this, json_data, this);
        }
    }



    @Override
    public void onBuyFail(String msg) {
        LogUtil.d("buy fail, msg: " + msg);
        // Clearing both flags allows a new attempt and stops order checks on resume.
        isJumpApp = false;
        isBuy = false;
        dialog.close();
        MyCommon.showText(mActivity, msg);
    }



    @Override
    public void onBuySuccess() {
        LogUtil.d("buy success");
        isJumpApp = false;
        isBuy = false;
        dialog.close();
        MyCommon.showText(mActivity, "购买成功");
        // The caller receives RESULT_PAID before this screen closes, which makes OpenVipActivity
        // finish too.
        setResult(RESULT_PAID, new Intent());
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionUtils.destroy(mActivity);
    }



}
