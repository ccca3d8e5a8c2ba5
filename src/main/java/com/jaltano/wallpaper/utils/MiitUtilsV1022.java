/*
 * Keeps the device OAID that the MSA identifier SDK reports. One eagerly created instance passes
 * itself to InitSdk as the listener, and OnSupport stores the OAID once the device reports
 * support. getOaid may be read before the SDK answers, and it returns the empty string until
 * OnSupport has delivered a non-null OAID.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * 移动安全联盟(MSA) OAID SDK 1.0.22 工具
 * 获取设备的 OAID, 保存下来供 WallpaperAppManager 生成设备号(did)。设备不支持时 OAID 为 ""。
 */
public class MiitUtilsV1022 implements IIdentifierListener {
    private static final String TAG = "[MiitUtilsV1022]";
    private static MiitUtilsV1022 instance = new MiitUtilsV1022();
    private String oaid = "";

    public static MiitUtilsV1022 getInstance() {
        return instance;
    }

    /**
     * 初始化 SDK, 结果可能同步也可能稍后通过 OnSupport 返回
     */
    public void init(Context context) {
        int code = MdidSdkHelper.InitSdk(context, true, this);
        LogUtil.d(TAG + "InitSdk code: " + code);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // A null OAID from either call leaves the previous value in place, so a later unsupported
        // answer never clears an OAID already stored.
        if (isSupport && supplier != null && supplier.getOAID() != null) {
            oaid = supplier.getOAID();
        }
        LogUtil.d(TAG + "OnSupport: " + isSupport + ", oaid: " + oaid);
    }

    public String getOaid() {
        return oaid;
    }
}
