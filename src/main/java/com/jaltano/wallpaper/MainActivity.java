/*
 * Hosts the app's four bottom tabs, but builds them only after startup work finishes. onCreate
 * shows a protocol dialog unless a stored flag says it was already shown; the dialog's callback,
 * or the direct path, calls init. init requests runtime permissions, then has WallpaperAppManager
 * load app info; on success, loadData fetches the first page of images. addImage stores that page
 * and its offset, creates the fragments and configures the navigation bar, so the bar and tab
 * fragments exist only after the first successful fetch. A second back press within 2.5 seconds
 * finishes the activity and kills the process.
 */
package com.jaltano.wallpaper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.home.widget.HomePageFragment;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.manager.PermissionManager;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.my.widget.MyPageFragment;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.SpUtil;
import com.jaltano.wallpaper.video.widget.VideoPageFragment;
import com.jaltano.wallpaper.view.fragment.StartProtocolFragment;
import com.jaltano.wallpaper.welfare.widget.WallpaperWelfareFragment;
import com.next.easynavigation.view.EasyNavigationBar;
import com.wallp.dczt.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned only in initViews, so it is null until the first image page has arrived; selectTab
     * and getNavigationBar depend on that having happened.
     */
    private EasyNavigationBar contentBar;
    private HomePageFragment homePageFragment;
    /**
     * Alias for this, so the anonymous callbacks below can reach the activity.
     */
    private MainActivity context;
    /**
     * Order must match the tab titles and both icon arrays: video, home, welfare, my.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private String TAG = "[MainActivity]";
    /**
     * Sent with the image request; "1" for the first request, and loadData switches it to "0" once
     * a request has been issued.
     */
    private String isFirst = "1";
    /**
     * Holds the offset returned with the last image page; it is handed to VideoPageFragment when
     * the tabs are built.
     */
    private String pageIndex = "0";
    /**
     * Index i of this array and of selectIcons is the icon for tab i.
     */
    private int[] normalIcons = {R.mipmap.bn_hot_false, R.mipmap.bn_find_false, R.mipmap.bn_welfare_false, R.mipmap.bn_my_false};
    private int[] selectIcons = {R.mipmap.bn_hot_true, R.mipmap.bn_find_true, R.mipmap.bn_welfare_true, R.mipmap.bn_my_true};
    private List<Imges> imgs;
    /**
     * True during the 2500 ms window after a first back press; a second press inside the window
     * exits.
     */
    private boolean isExitPending = false;

    /**
     * Description: 初始化 代码流程
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        // Paired with ImmersionUtils.destroy in onDestroy.
        ImmersionUtils.hide(this);

        try {
            //显示隐私协议
            boolean isShow = SpUtil.getInstance().getBoolean(context,
                    StartProtocolFragment.NAME,
                    StartProtocolFragment.IS_SHOW);
            // When the flag is false, the dialog is shown and onCreate returns, so init runs only
            // from the dialog callback, which ignores its state and data.
            if (!isShow) {
                StartProtocolFragment protocolFragment = new StartProtocolFragment();
                protocolFragment.setViewType("start_protocol");
                protocolFragment.setBackPressEnabled(false);
                protocolFragment.setCallBack(new ICallback() {
                    @Override
                    public void onFinished(int state, JSONObject data) {
                        init();
                    }
                });
                // Uses the platform fragment manager, not the support one used for the tabs.
                protocolFragment.show(getFragmentManager(), "start_protocol");
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        //隐私协议已显示过，执行初始化代码
        init();
    }

    /**
     * Description: 动态请求权限, 加载数据
     */
    private void init() {
        //动态请求权限，申请
        PermissionManager.getInstance().onRequestRunPermission(this, null, new ICallback() {
            @Override
            public void onFinished(int state, JSONObject data) {
                // Only state 1 continues to data loading; any other state does nothing here and no
                // tabs are built.
                if (state == 1) {
                    //加载数据
                    WallpaperAppManager.getInstance().initInfo(context, false, new CallbackData() {
                        @Override
                        public void onSuccess() {
                            loadData();//加载第一个页面
                        }

                        @Override
                        public void onFail(String msg) {

                            // Loading failure only shows the message; loadData is not called.
                            MyCommon.showText(context, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * Description: 设置底部导航栏，给底部按钮添加点击事件
     */
    private void initData() {
        //设置标题
        String[] mTabTexts = new String[]{getString(R.string.main_video_page), getString(R.string.main_home_page),
                getString(R.string.main_welfare_page), getString(R.string.main_my_page)};
        // Titles, icons and fragments are matched by index, so all four lists must have the same
        // length and order.
        contentBar.defaultSetting()
                .titleItems(mTabTexts)
                .normalIconItems(normalIcons)
                .selectIconItems(selectIcons)
                .fragmentList(fragmentList)
                .navigationBackground(Color.TRANSPARENT)
                .normalTextColor(Color.parseColor("#4D4D4D"))//未选中的字体颜色
                .selectTextColor(Color.parseColor("#15BCE7"))//选中的字体颜色
                .iconSize(26f)//图标大小
                .hintPointSize(8f)//红点大小
                .fragmentManager(getSupportFragmentManager())
                .canScroll(false)//禁止滑动
                .mode(0)
                .setOnTabClickListener(new EasyNavigationBar.OnTabClickListener() {
                    @Override
                    public boolean onTabSelectEvent(View view, int position) {
                        //切换页面时调整分割线和内边距
                        selectTab(position);
                        return false;
                    }

                    @Override
                    public boolean onTabReSelectEvent(View view, int position) {
                        return false;
                    }
                })
                .build();
        // The bar starts on tab 0, so this matches the layout that selectTab(0) sets.
        contentBar.getLineView().setVisibility(View.GONE);//隐藏分割线
        contentBar.getViewPager().setPadding(0, 0, 0, 0);
    }

    /**
     * Description: 得到底部导航控件
     */
    public EasyNavigationBar getNavigationBar() {
        return contentBar;
    }

    /**
     * Description: 切换页面时调整分割线显示和页面底部内边距
     */
    public void selectTab(int position) {
        // Tab 0 is laid out full-height with no line; other tabs get bottom padding equal to the
        // bar height plus the line height, so their content ends above the bar.
        if (position == 0) {
            contentBar.getLineView().setVisibility(View.GONE);
            contentBar.getViewPager().setPadding(0, 0, 0, 0);
        } else {
            contentBar.getLineView().setVisibility(View.VISIBLE);
            contentBar.getViewPager().
                    setPadding(0, 0, 0,
                            (int) (contentBar.getNavigationHeight() + contentBar.getLineHeight()));
        }
    }

    /**
     * Builds the tab fragments from the current imgs and pageIndex; it must run after addImage has
     * stored them.
     */
    private void initViews() {
        //获取底部tab容器
        contentBar = findViewById(R.id.bn_main_content);

        homePageFragment = new HomePageFragment();

        fragmentList.add(VideoPageFragment.newInstance(imgs, pageIndex));
        fragmentList.add(homePageFragment);
        fragmentList.add(new WallpaperWelfareFragment());
        fragmentList.add(new MyPageFragment());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //动态权限申请回调
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        //显示网络请求数据
        RequestApiManager.getInstance().getImageList(this, "1", "hot",
                "0", 10, isFirst, new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int code, Call call, Response response, Object data) {
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(data));
                            // ret defaults to "0", so a response without it is treated as a
                            // failure and its msg (possibly empty) is shown.
                            String ret = jsonObject.optString("ret", "0");//状态
                            String msg = jsonObject.optString("msg", "");//提示消息
                            if (ret.equals("1")) {
                                JSONObject content = jsonObject.optJSONObject("content");//内容
                                // A missing content object or images array ends handling silently:
                                // no tabs are built and no message is shown.
                                if (content != null) {
                                    String offset = content.optString("offset", "0");//数据截取处
                                    JSONArray imges = content.optJSONArray("images");//数组列表形式的图片
                                    if (imges != null) {
                                        Gson gson = new Gson();
                                        List<Imges> imageList = new ArrayList<>();
                                        for (int i = 0; i < imges.length(); i++) {//添加数据
                                            // Each array element is converted to Imges with Gson;
                                            // a non-object element makes optJSONObject return
                                            // null, and the exception that follows is caught
                                            // below, dropping the whole page.
                                            imageList.add(gson.fromJson(imges.optJSONObject(i).toString(), Imges.class));
                                        }
                                        addImage(imageList, offset);
                                    }
                                }
                            } else {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, Call call, String errorMsg) {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
        // Set right after the request is issued rather than in the callback, so later calls send
        // "0" whether this one succeeded or not.
        isFirst = "0";
    }

    /**
     * Description: 视频页面添加数据
     */
    public void addImage(List<Imges> data, String offset) {
        // The list is created on first use, and each page is appended to it.
        if (imgs == null) {
            imgs = new ArrayList<>();
        }
        // The offset is replaced, not accumulated; for example, a page with offset "10" leaves
        // pageIndex as "10".
        pageIndex = offset;
        imgs.addAll(data);
        //初始化页面和底部导航
        initViews();
        initData();
    }

    @Override
    public void onBackPressed() {
        // onBackPressed already runs on the main thread, so runOnUiThread executes the runnable at
        // once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //连续按两次 退出
                if (isExitPending) {
                    finish();//销毁当前Activity
                    int pid = android.os.Process.myPid();
                    // The pid check only guards the kill call; finish() has already been
                    // requested.
                    if (pid != 0) {
                        android.os.Process.killProcess(pid);//直接结束进程
                    }
                } else {
                    isExitPending = true;
                    MyCommon.showText(MainActivity.this, "再按一次退出程序");
                    // Clears the pending flag after 2500 ms, so a later press starts a new window.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isExitPending = false;
                        }
                    }, 2500);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gives the permission manager a chance to act each time the activity resumes.
        PermissionManager.getInstance().onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests started from this activity go on to the home fragment.
        homePageFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionUtils.destroy(this);
    }
}
