/*
 * Requests runtime permissions at startup and always resumes startup through one stored callback
 * with code 1, whether or not the user grants them. onRequestRunPermission stores the callback and
 * permission list, then either finishes at once (everything already granted) or shows the system
 * dialog for the denied ones. The activity must forward its permission results to
 * onRequestPermissionsResult and its resumes to onResume; whichever of them finishes first fires
 * the callback. finish clears the callback before calling it, so each request reports at most
 * once.
 */
package com.jaltano.wallpaper.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 动态权限管理器
 * 启动时申请隐私协议里写明的权限: 手机状态(IMEI)和存储。用户作答后不论是否授权都回调 1 继续启动,
 * 协议承诺只在授权后使用这些信息, 不因拒绝而强制捆绑; 未授权时设备号改用 OAID/ANDROID_ID。
 */
public class PermissionManager {
    private static final String TAG = "[PermissionManager]";
    /**
     * Results carrying any other request code are ignored, so an activity can forward every
     * permission result here.
     */
    private static final int REQUEST_CODE = 10086;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Eager singleton shared by all activities: a second request overwrites the pending callback,
     * and the earlier callback is then never called.
     */
    private static PermissionManager instance = new PermissionManager();
    /**
     * 等待结果的回调, 回调一次后清空
     */
    private ICallback callback;
    /**
     * Kept from the last request so the result handler and onResume re-check the same list that
     * was asked for.
     */
    private String[] permissions = PERMISSIONS;

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * 申请运行时权限
     * @param permissions 为 null 时申请默认的权限
     */
    public void onRequestRunPermission(Activity activity, String[] permissions, ICallback callback) {
        this.callback = callback;
        this.permissions = permissions != null ? permissions : PERMISSIONS;
        List<String> denied = getDenied(activity);
        // With nothing denied, the callback runs synchronously before this method returns.
        if (denied.isEmpty()) {
            finish();
            return;
        }
        LogUtil.d(TAG + "request " + denied);
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * 权限弹框的结果
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A null callback means no request is pending or it has already finished (for example via
        // onResume), so a late result cannot report twice.
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // grantResults is not used: the denied list is only logged, and startup continues either
        // way.
        LogUtil.d(TAG + "result, still denied: " + getDenied(activity));
        finish();
    }

    /**
     * 回到页面时, 若仍在等结果而权限已全部授予(例如在系统设置里打开, 或结果没有送达), 继续启动
     */
    public void onResume(Activity activity) {
        if (callback != null && getDenied(activity).isEmpty()) {
            finish();
        }
    }

    /**
     * Returns the stored permissions that are not granted, in list order; an empty result means
     * all are granted, which is also the case for an empty array.
     */
    private List<String> getDenied(Activity activity) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void finish() {
        // Cleared before the call so a re-entrant onResume cannot fire it again, and so a new
        // request started inside the callback keeps its own callback.
        ICallback back = callback;
        callback = null;
        if (back != null) {
            back.onFinished(1, new JSONObject());
        }
    }
}
