/*
 * Wraps the wallet requests of RequestApiManager and builds the golden-egg dialog. init loads the
 * whole wallet into the shared WalletInfo and copies its coin total into UserInfo. knockEggs then
 * keeps those two shared objects current with the server's new coin total and remaining egg count.
 * showEggsDialog reads that remaining count back out of WalletInfo each time an egg item is
 * clicked. Results reach the caller through the passed CallbackData rather than as return values.
 */
package com.jaltano.wallpaper.manager.my;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.entity.my.WalletInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.my.adpter.MyWalletEggsListAdapter;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.view.widget.SpaceItemDecoration;
import com.wallp.dczt.nearme.gamecenter.R;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Holds no fields of its own besides the instance; all data it writes lives in the shared
 * WalletInfo and UserInfo objects, so one eagerly created instance serves every caller.
 */
public class WalletManager {

    public static final WalletManager instance = new WalletManager();

    public static WalletManager getInstance() {
        return instance;
    }

    /**
     * Ends in callback.onFinish exactly once on every path: network failure, ret other than 1, a
     * parse exception, or success. Callers therefore cannot tell success from failure here and
     * must read WalletInfo to see what was loaded.
     */
    public void init(CallbackData callback) {
        RequestApiManager.getInstance().walletInit(new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                try {
                    LogUtil.d("wallet init success, data: " + data);
                    JSONObject jsonObject = new JSONObject(data.toString());
                    int ret = jsonObject.optInt("ret");
                    if (ret == 1) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        Gson gson = new Gson();
                        // Gson builds a new WalletInfo from content, and the shared instance
                        // copies it in. A missing content object makes content.toString() throw,
                        // which the catch absorbs, so the previous wallet data stays in place.
                        WalletInfo.getWalletInfo().setWalletInfo(gson.fromJson(content.toString(), WalletInfo.class));
                        // The coin total is copied only after the wallet has been stored, so
                        // UserInfo mirrors the value that was just loaded.
                        UserInfo.getUserInfo().setCoin(WalletInfo.getWalletInfo().getMy_coin());
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                callback.onFinish();
            }

            @Override
            public void onFailure(int code, Call call, String errorMsg) {
                callback.onFinish();
            }
        });
    }

    /**
     * Reports either onSuccess with the coins won on this knock, or onFail with a message that
     * always starts with the same failure prefix. The updated totals come from the server; nothing
     * is counted locally.
     */
    public void knockEggs(CallbackData callback) {
        RequestApiManager.getInstance().walletEggs(new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    int ret = jsonObject.optInt("ret");
                    if (ret != 1) {
                        String msg = jsonObject.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            // The separator is added only when the server sent text. An empty msg
                            // yields the bare prefix, while msg "x" yields the prefix followed by
                            // ", x".
                            msg = ", " + msg;
                        }
                        callback.onFail("砸金蛋失败" + msg);
                        return;
                    }
                    JSONObject content = jsonObject.optJSONObject("content");
                    String my_coin = content.optString("my_coin");//我的金币数量
                    String eggs_left_num = content.optString("eggs_left_num");//当前可砸金蛋次数
                    // Both shared totals are stored before onSuccess fires, so the callback and
                    // any later read by the dialog see the new values.
                    WalletInfo.getWalletInfo().setEggs_left_num(eggs_left_num);
                    UserInfo.getUserInfo().setCoin(my_coin);
                    String get_coin = content.optString("get_coin");//本次砸金到手数量
                    callback.onSuccess(get_coin);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    callback.onFail("砸金蛋失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int code, Call call, String errorMsg) {
                callback.onFail("砸金蛋失败, " + errorMsg);
            }
        });
    }

    /**
     * eggs_left_num only seeds the label text. Later refreshes of the label come from WalletInfo,
     * not from this argument.
     */
    public void showEggsDialog(Context context, String eggs_left_num, CallbackData callback) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.bn_wallet_eggs_dialog, null, false);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(contentView).create();
        TextView tvEggsNum = contentView.findViewById(R.id.tv_eggs_num);
        Button btnClose = contentView.findViewById(R.id.bn_btn_close);
        RecyclerView gvEggs = contentView.findViewById(R.id.gv_wallet_eggs_list);
        ProgressBar pbLoading = contentView.findViewById(R.id.pb_loading);

        // 背景
        GradientDrawable loadingBackground = new GradientDrawable();
        loadingBackground.setCornerRadius(DensityUtil.dip2px(context, 5f));
        loadingBackground.setColor(Color.parseColor("#AAFDF4D7"));//AA为透明度，FDF4D7为颜色
        pbLoading.setBackground(loadingBackground);

        tvEggsNum.setText("今天免费: " + eggs_left_num + "次");
        // Items are laid out in three columns that scroll vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        gvEggs.addItemDecoration(new SpaceItemDecoration(0, DensityUtil.dip2px(context, 10)));
        gvEggs.setLayoutManager(layoutManager);
        gvEggs.setItemAnimator(new DefaultItemAnimator());
        MyWalletEggsListAdapter adapter = new MyWalletEggsListAdapter(context, 6);
        gvEggs.setAdapter(adapter);
        adapter.setOnItemClickListener(new MyWalletEggsListAdapter.OnItemClickListener() {
            @Override
            public void onAnimationEnd() {
                pbLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onItemClick(View view, int position) {
                // Rereads the shared count, so a value already stored by knockEggs is what the
                // label shows. The dialog stays open after a click and is closed only through the
                // close button.
                tvEggsNum.setText("今天免费: " + WalletInfo.getWalletInfo().getEggs_left_num() + "次");
                pbLoading.setVisibility(View.GONE);
                callback.onFinish();
            }
        });

        // 关闭
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The window size and background are set after show(), so they apply to the window as it
        // is actually displayed.
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        // A transparent window background lets only the inflated layout show, instead of the
        // default dialog frame.
        dialogWindow.setBackgroundDrawableResource(com.bytedance.applog.R.color.colorTransparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
