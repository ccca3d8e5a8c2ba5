/*
 * Lets the user pick a VIP package and go on to payment. initData fills one grid with eight fixed
 * privilege icons and labels, and another with three packages priced from InitInfo products. The
 * package grid's listener stores the chosen index in selectPaymentPosition. The pay button checks
 * lifetime status and that index, then passes the chosen package's title, amount and product id to
 * PaymentActivity. A RESULT_PAID result from that screen closes this one as well.
 */
package com.jaltano.wallpaper.my.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.my.adpter.VipAmountListAdapter;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.MyCommon;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 开通会员
 */
public class OpenVipActivity extends Activity {

    private Context context;

    private GridView gvPrivilegeList;
    private GridView gvAmountList;
    private Button btnGoPayment;
    private RelativeLayout reBack;


    // 特权内置数据
    private int[] imgs = {
            R.mipmap.bn_open_vip_ad_icon, R.mipmap.bn_open_vip_resources_icon, R.mipmap.bn_open_vip_crown_icon,
            R.mipmap.bn_open_vip_exclusive_icon, R.mipmap.bn_open_vip_id_icon, R.mipmap.bn_open_vip_leaf_icon,
            R.mipmap.bn_open_vip_star_icon, R.mipmap.bn_open_vip_diamond_icon
    };
    /**
     * Runs parallel to imgs: entry i of each forms one privilege cell. initData loops over
     * imgs.length while indexing texts, so texts must be at least as long as imgs.
     */
    private String[] texts = {
            "免广告解锁", "资源任意用", "皇冠头衔","专属功能",
            "金色ID", "纯净模式", "丝滑体验", "尊贵特权"
    };

    /**
     * Holds three maps in month, year, lifetime order, each with product, title, amount and
     * amountText keys; the pay button reads the entry at selectPaymentPosition.
     */
    private List<HashMap<String, Object>> packageList;
    private SimpleAdapter adapter;

    private VipAmountListAdapter amountListAdapter;
    /**
     * Index into packageList, so 2 preselects the third entry, 终身会员 (vip.lifetime). A negative
     * value means nothing is selected and blocks payment.
     */
    private int selectPaymentPosition = 2;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_open_vip_activity);
        context = this;
        initView();
        initData();
        onClick();
    }


    /**
     * Looks up the grids, the pay button and the shared top bar views, hides the bar's divider and
     * tints the status area white.
     */
    private void initView() {
        gvPrivilegeList = findViewById(R.id.gv_wallpaper_open_vip_privilege_list);
        gvAmountList = findViewById(R.id.gv_wallpaper_open_vip_amount_list);
        btnGoPayment = findViewById(R.id.btn_wallpaper_open_vip_charge);
        View vNavbar = findViewById(R.id.bn_top_nav_bar);
        TextView tvTitleText =vNavbar.findViewById(R.id.tv_wallpaper_my_list_titile_text);
        View vLine = vNavbar.findViewById(R.id.v_my_list_line);
        reBack = vNavbar.findViewById(R.id.re_my_list_back);
        vLine.setVisibility(View.GONE);
        tvTitleText.setText("开通会员");
        ImmersionUtils.show(this, "#FFFFFF");
    }


    /**
     * Builds both grid adapters. It must run after initView, which assigns the grids, and before
     * onClick, which attaches a listener to amountListAdapter.
     */
    private void initData() {
        List<HashMap<String, Object>> privilegeList = new ArrayList<>();
        for (int i = 0; i < imgs.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("image", imgs[i]);
            map.put("text", texts[i]);
            privilegeList.add(map);
        }
        // SimpleAdapter copies each map value to the view at the same index: image, an int
        // drawable id, goes into the ImageView, and text goes into the TextView.
        adapter = new SimpleAdapter(
                this, privilegeList, R.layout.bn_wallpaper_open_vip_gv_item,
                new String[]{"image", "text"},
                new int[]{R.id.iv_wallpaper_open_vip_icon, R.id.tv_wallpaper_open_vip_text });

        gvPrivilegeList.setAdapter(adapter);
        // These are raw price strings from InitInfo. The raw value is what goes to payment, while
        // amountsText holds the display form; for example, a month price p shows as ￥, then the
        // formatted p, then /月, and the lifetime price ends in 元 instead.
        String monthAmount = InitInfo.getInitData().getContent().getProducts().getMonth();
        String yearAmount = InitInfo.getInitData().getContent().getProducts().getYear();
        String lifetimeAmount = InitInfo.getInitData().getContent().getProducts().getLife();
        packageList = new ArrayList<>();
        String[] packageNames = {"vip.1month", "vip.1year", "vip.lifetime"};
        String[] titles = {"包月套餐", "年度套餐", "终身会员"};
        String[] amounts = {monthAmount, yearAmount, lifetimeAmount};
        String[] amountsText = {
                "￥" + ChangeUtils.amountKeepDecimal(monthAmount) + "/月",
                "￥" + ChangeUtils.amountKeepDecimal(yearAmount) + "/年",
                "￥" + ChangeUtils.amountKeepDecimal(lifetimeAmount) + "元"
        };
        // The fixed count of three matches the length of each array above.
        for (int i = 0; i < 3; i++) {
            HashMap<String, Object> amap = new HashMap<>();
            amap.put("product", packageNames[i]);
            amap.put("title", titles[i]);
            amap.put("amount", amounts[i]);
            amap.put("amountText", amountsText[i]);
            packageList.add(amap);
        }
        amountListAdapter = new VipAmountListAdapter(this, packageList);
        gvAmountList.setAdapter(amountListAdapter);
    }


    private void onClick() {
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnGoPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A VIP time of 9999-99-99 marks a lifetime member, who is stopped here before the
                // selection check.
                if ("9999-99-99".equals(UserInfo.getUserInfo().getVipTime())) {
                    MyCommon.showText(context, "你已经是终身会员, 不能再继续购买");
                    return;
                }
                if (selectPaymentPosition < 0) {
                    MyCommon.showText(context, "请选择一种套餐");
                    return;
                }
                // The extras carry the index and the selected map's title, raw amount and product
                // id; PaymentActivity reads amount and product_id. Any exception while building or
                // starting the intent is only printed.
                try {
                    Intent intent = new Intent(context, PaymentActivity.class);
                    intent.putExtra("position", selectPaymentPosition);
                    intent.putExtra("title", packageList.get(selectPaymentPosition).get("title").toString());
                    intent.putExtra("amount", packageList.get(selectPaymentPosition).get("amount").toString());
                    intent.putExtra("product_id", packageList.get(selectPaymentPosition).get("product").toString());
                    startActivityForResult(intent, 1001);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        // Stores selectPosition, not position, so whatever the adapter reports as selected is used
        // as is, including a negative value for none.
        amountListAdapter.setOnItemClickListener(new VipAmountListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, int selectPosition) {
                selectPaymentPosition = selectPosition;
            }
        });
    }



    /**
     * Only the result code is checked: RESULT_PAID from PaymentActivity closes this screen
     * whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == PaymentActivity.RESULT_PAID) {
            finish();
        }
    }


    /**
     * Pairs with ImmersionUtils.show in initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionUtils.destroy(this);
    }

}
