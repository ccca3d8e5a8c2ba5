/*
 * Plain data holder for one wallpaper or video item from an image list. Most fields are read-only
 * after parsing. The like state can be changed locally, and img_type and download record download
 * state on the item itself, so that state travels with it.
 */
package com.jaltano.wallpaper.entity;

import java.io.Serializable;

/**
 * 壁纸信息: one item of content.images[]. Gson fills the fields by their JSON keys; img_type and
 * download are only set locally. Serializable so that lists can be passed in Intents and Bundles.
 */
public class Imges implements Serializable {
    private String id;
    private String url;// 原图或视频地址, 含".mp4"即动态壁纸
    private String url_small;// 缩略图
    /**
     * Width and height are taken as sent and stay 0 when absent, so a ratio built from them must
     * guard against a zero height.
     */
    private int width;
    private int height;
    private String uname;// 上传用户
    private boolean liked;
    private int like_count;
    private String img_type;// 下载时的页面类型 "live"/"img"
    private boolean download;// 是否已下载

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_small() {
        return url_small;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUname() {
        return uname;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public String getImg_type() {
        return img_type;
    }

    public void setImg_type(String img_type) {
        this.img_type = img_type;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
