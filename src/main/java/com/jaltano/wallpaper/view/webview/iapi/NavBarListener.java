/*
 * One callback per navigation bar button; the implementer decides what each does.
 */
package com.jaltano.wallpaper.view.webview.iapi;

/**
 * Buttons of the web view navigation bar.
 */
public interface NavBarListener {
    void onBack();
    void onRefresh();
    void onClose();
}
