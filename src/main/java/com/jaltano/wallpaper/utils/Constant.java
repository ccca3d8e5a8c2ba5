/*
 * Groups fixed string keys by subject: a web-side version number, list-type tags for banners and
 * image lists, and push-event names.
 */
package com.jaltano.wallpaper.utils;

public class Constant {
    public static class WebView{
        // web端 版本号
        public final static String WEB_VERSION = "1";
    }

    public static class Banner{
        public static class ListType{
            // 专题
            public static final String SPECOAL = "special";
            // 轮播
            public static final String BANNER = "banner";
        }
    }

    public static class Image{
        /**
         * The SPECOAL tag has the same value, "special", here and under Banner, so a value alone
         * does not tell which of the two list-type sets it came from.
         */
        public static class ListType{
            // 专题
            public static final String SPECOAL = "special";
            // 搜索
            public static final String SEARCH = "search";
            // 我的喜欢
            public static final String MY_LIKE = "my_like";
            // 我的壁纸
            public static final String MY_DOWNLOAD = "my_download";
        }
    }

    public static class PushEvent{
        public final static String COLLECTD = "collectd";
        public final static String VIEWD = "viewd";
        public final static String DOWND = "downd";
        public final static String SETD = "setd";
    }
}
