/*
 * Splits a banner result into the parsed topic list on success or a displayable message on
 * failure.
 */
package com.jaltano.wallpaper.iapi;

import com.jaltano.wallpaper.entity.BannerEntity;

import java.util.ArrayList;

/**
 * Result of the home banner (topic slide) request.
 */
public interface HomeCallBack {
    void loadBannerData(ArrayList<BannerEntity> banners);
    void loadBannerFail(String errorMsg);
}
