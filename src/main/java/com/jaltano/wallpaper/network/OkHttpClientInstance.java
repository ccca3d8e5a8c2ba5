/*
 * post turns the params into a form body, derives a client with per-request timeouts, and enqueues
 * the call with a PostCallback that counts the remaining retries. A failure with no response
 * re-enqueues a clone of the call until the retries run out, then reports code -1 with a timeout
 * or connection message. With a response, the body is read on OkHttp's thread; a non-2xx status is
 * reported with that status as the code, and a 2xx passes the body text to onSuccess.
 */
package com.jaltano.wallpaper.network;

import android.os.Handler;
import android.os.Looper;

import com.jaltano.wallpaper.entity.OkHttpInfo;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the requests built by RequestApiManager. Each post goes out asynchronously as a form, and
 * both callbacks are handed to the main thread, because every caller updates views from them.
 */
public class OkHttpClientInstance {
    private static String TAG = "[OkHttpClientInstance]";
    private static OkHttpClientInstance instance = new OkHttpClientInstance();

    // Per-request clients are derived from this one, so they share its connection pool and threads.
    private OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper; every outcome is posted through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OkHttpClientInstance getInstance() {
        return instance;
    }

    /**
     * Every value is sent as String.valueOf(value), the same text MyCommon.getSign signed. info's time
     * is the connect, read and write timeout in seconds. A request that gets no response is sent
     * again up to info's retryNum times; a response with an HTTP error status is not retried.
     */
    public void post(String url, HashMap<String, Object> params, OkHttpInfo info, OkHttpInterface.CallBack back) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : MyCommon.getMapString(params).entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // OkHttp treats a timeout of 0 as no timeout, so a zero time from info disables all three
        // limits.
        OkHttpClient httpClient = client.newBuilder()
                .connectTimeout(info.getTime(), TimeUnit.SECONDS)
                .readTimeout(info.getTime(), TimeUnit.SECONDS)
                .writeTimeout(info.getTime(), TimeUnit.SECONDS)
                .build();
        // Each post gets its own PostCallback, so retry counts are never shared between requests.
        httpClient.newCall(request).enqueue(new PostCallback(info.getRetryNum(), back));
    }

    private class PostCallback implements Callback {
        /**
         * The same callback object is reused for every cloned attempt, so the count carries across
         * them: retryNum 2 allows 3 attempts in total.
         */
        private int retryLeft;
        private OkHttpInterface.CallBack back;

        PostCallback(int retryNum, OkHttpInterface.CallBack back) {
            this.retryLeft = retryNum;
            this.back = back;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            LogUtil.e(TAG + call.request().url() + " failed, " + e + ", retries left: " + retryLeft);
            if (retryLeft > 0) {
                retryLeft--;
                // A Call can run only once, so each retry enqueues a clone of it.
                call.clone().enqueue(this);
                return;
            }
            // Code -1 marks that no usable response arrived.
            fail(-1, call, e instanceof SocketTimeoutException ? "网络请求超时, 请稍后重试" : "网络连接失败, 请检查网络");
        }

        @Override
        public void onResponse(final Call call, final Response response) {
            final String body;
            try {
                // The body can be read only once and reading it does I/O, so it is read here off
                // the main thread and only the text is handed on.
                body = response.body().string();
            } catch (IOException e) {
                // A failed body read is treated like a network failure, so it can be retried even
                // though a status did arrive.
                onFailure(call, e);
                return;
            }
            // Any status outside 2xx ends the request without a retry.
            if (!response.isSuccessful()) {
                LogUtil.e(TAG + call.request().url() + " http " + response.code() + ": " + body);
                fail(response.code(), call, "服务器异常(" + response.code() + "), 请稍后重试");
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The response body has already been consumed, so callers must use the body
                    // argument and not response.body().
                    back.onSuccess(response.code(), call, response, body);
                }
            });
        }

        private void fail(final int code, final Call call, final String msg) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    back.onFailure(code, call, msg);
                }
            });
        }
    }
}
