/*
 * Has a single method, so callers can pass a lambda; WeChatManager, for one, sends codes 0 to 3.
 */
package com.jaltano.wallpaper.iapi;

import org.json.JSONObject;

/**
 * Result callback of dialogs, permission requests and WeChat login. The meaning of code is set by
 * each producer; data carries at least "msg" where a message is shown.
 */
public interface ICallback {
    void onFinished(int code, JSONObject data);
}
