package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

/**
 * Stand-in for the MSA (移动安全联盟) OAID SDK 1.0.22, which no registry serves. Only the call the app
 * makes is here. It answers as a device without an OAID: InitSdk reports "device not supported"
 * and never calls the listener.
 */
public class MdidSdkHelper {
    /** The SDK's ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
