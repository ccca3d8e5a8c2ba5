/*
 * Serves only to hold CallBack. Handlers should use data rather than read response.body() again,
 * because OkHttp lets a body be read only once.
 */
package com.jaltano.wallpaper.iapi;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callbacks of OkHttpClientInstance, both delivered on the main thread.
 */
public interface OkHttpInterface {
    interface CallBack {
        /**
         * code is the HTTP status, data the response body text.
         */
        void onSuccess(int code, Call call, Response response, Object data);

        /**
         * code is the HTTP status, or -1 when no response arrived; errorMsg can be shown to the user.
         */
        void onFailure(int code, Call call, String errorMsg);
    }
}
