/*
 * String constants naming request parameters, grouped into nested classes by request area: init,
 * login, device and system details, topic listing, image list, purchase, welfare and web view.
 * Each constant is just the literal key, so callers write, for example, ParamsKey.Topic.LIMIT
 * instead of "limit" inline, and changing a value changes the key sent by every caller that uses
 * it. None of the classes holds state or is instantiated here.
 */
package com.jaltano.wallpaper.utils;

public class ParamsKey {

    /**
     * INIT.OS is the key "os" and is unrelated to the nested class ParamsKey.OS below, which
     * groups its own separate keys.
     */
    public static class INIT {
        public static final String APP_ID = "appid";
        public static final String APP_VERSION = "appv";
        public static final String DID = "did";
        public static final String OS = "os";
        public static final String PACKAGE = "package";
        public static final String SIGN = "sign";
        public static final String TIME = "time";
        public static final String TOKEN = "token";
        public static final String UID = "uid";
    }

    public static class LOGIN {
        public static final String LOGIN_TYPE = "type";
        public static final String WX_CODE = "wx_code";
    }

    public static class OS {
        public static final String CHANNEL = "channel";
        public static final String DN = "dn";
        public static final String IMEI_DODE = "imei";
        public static final String OAID_CODE = "oaid";
        public static final String OSV = "osv";
    }

    public static class Topic {
        public static final String FIRST = "first";
        public static final String KW = "kw";
        public static final String LIMIT = "limit";
        public static final String OFFSET = "offset";
        public static final String OPTION = "op";
        public static final String TOPIC_ID = "topicid";
    }

    public static class ImageList {
        public static final String IMG_ID = "imgid";
        public static final String IMG_KIND = "imgkind";
        public static final String IMG_TYPE = "imgtype";
        public static final String S_HEIGHT = "sheight";
        public static final String S_WIDTH = "swidth";
    }

    public static class Buy {
        public static final String KIND = "kind";
        public static final String PRODUCT_ID = "product_id";
        public static final String SN = "sn";
        public static final String TOTAL = "total";
    }

    public static class Welfare {
        public static final String EVENT = "event";
        public static final String TASK_ID = "task_id";
    }

    public static class WebView {
        public static final String ACTID = "actid";
        public static final String WEB_V = "webv";
    }
}
