/*
 * onLoginCancel is separate from onFail, so a cancelled login carries no message.
 */
package com.jaltano.wallpaper.login.iapi;

/**
 * Login and user info callback. Every method is empty, so a caller overrides only what it needs.
 */
public abstract class UserCallback {
    public void onSuccess() {
    }

    public void onFail(String msg) {
    }

    /**
     * 刷新用户信息页
     */
    public void updataUserView() {
    }

    public void onLoginCancel() {
    }
}
