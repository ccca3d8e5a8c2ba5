/*
 * Callers pass a subclass, usually anonymous. Because every body is empty, a call the subclass did
 * not override does nothing.
 */
package com.jaltano.wallpaper.iapi;

/**
 * General result callback. Every method is empty, so a caller overrides only the ones its producer
 * calls.
 */
public abstract class CallbackData {
    public void onSuccess() {
    }

    public void onSuccess(String data) {
    }

    public void onFail(String msg) {
    }

    public void onFinish() {
    }

    /**
     * The local path of a downloaded video, or "" when the download failed.
     */
    public void onVideoFile(String filePath) {
    }

    public void onClearCache() {
    }
}
