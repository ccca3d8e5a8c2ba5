/*
 * Plain data holder for one topic in the home banner, filled by Gson from the JSON keys that match
 * its field names. Only the like count and the liked flag have setters, so these are the only
 * values local code can change after parsing.
 */
package com.jaltano.wallpaper.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 专题信息: one item of content.topics[]. The id is kept as a String, which Gson also fills from a
 * JSON number; callers only use it as text.
 */
public class BannerEntity implements Serializable {
    private String id;
    private String title;
    private String words;// 专题描述
    /**
     * Both counts stay 0 when the reply omits their keys.
     */
    private int view_count;
    private int like_count;
    private boolean liked;
    private String img_url;// 专题封面
    private String background_url;// 底部背景
    private String angle_url;// 信息区背景
    /**
     * Gson leaves this null when the key is absent, so check it before iterating.
     */
    private List<String> image_list_url;// 重叠的缩略图

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getWords() {
        return words;
    }

    public int getView_count() {
        return view_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getBackground_url() {
        return background_url;
    }

    public String getAngle_url() {
        return angle_url;
    }

    public List<String> getImage_list_url() {
        return image_list_url;
    }
}
