/*
 * Holds the server endpoints the app calls, each formed by appending a fixed path to BASE_URL. The
 * nested URL class reads BASE_URL only while it is being initialised, so the base must be set
 * before any URL field is first touched.
 */
package com.jaltano.wallpaper.network;

public final class SdkUrlApi {
    /**
     * Not final, so it can be replaced at run time, but a new value reaches URL's fields only if
     * it is assigned before that class loads; after that the strings are fixed.
     */
    public static String BASE_URL = "https://wallpaper-api.example";
    public static String BASE_TJ_URL = "";

    /**
     * Because BASE_URL is not a constant, these fields are ordinary static finals computed in
     * URL's static initialiser rather than inlined at compile time.
     */
    public static final class URL{
        // 初始化
        public static final String INIT = BASE_URL+"/wallp/user/init";

        // 动态壁纸
        // 轮播图
        public static final String TOPIC_SLIDE = BASE_URL+"/wallp/topic/slide";
        // 专辑
        public static final String TOPIC_LIST = BASE_URL+"/wallp/topic/list";
        // 专辑图片
        public static final String TOPIC_IMG_LIST = BASE_URL+"/wallp/topic/images";
        // 专辑收藏
        public static final String TOPIC_IMG_LIKE = BASE_URL+"/wallp/topic/like";
        // 热词
        public static final String HOT_WORDS = BASE_URL+"/wallp/search/hotwords";
        // 搜索
        public static final String SEARCH = BASE_URL+"/wallp/search/results";
        // 壁纸列表
        public static final String IMG_LIST = BASE_URL+"/wallp/image/list";
        // 喜欢壁纸
        public static final String LIKE_IMG = BASE_URL+"/wallp/image/like";
        // 我的喜欢
        public static final String USER_LIKES = BASE_URL+"/wallp/image/userlikes";

        // 会员服务
        // 用户信息
        public static final String USER_INFO = BASE_URL+"/wallp/user/info";
        // 登录
        public static final String WX_LOGIN = BASE_URL+"/wallp/user/login";
        // 绑定
        public static final String WX_BIND = BASE_URL+"/wallp/user/wxbind";
        // 购买会员
        public static final String VIP_BUY = BASE_URL+"/wallp/fu/init";
        // 获取订单状态
        public static final String GET_ORDER_STATE = BASE_URL+"/wallp/fu/state";
        // 彩蛋
        // 钱包（提现）
        public static final String WALLET_INIT = BASE_URL+"/wallp/wallet/init";
        public static final String WALLET_EGGS = BASE_URL+"/wallp/wallet/eggs";
        public static final String WALLET_WITHDRAW = BASE_URL+"/wallp/wallet/withdraw";
        // 福利任务
        public static final String WELFARE_INIT = BASE_URL+"/wallp/welfare/init";
        /**
         * Grouped with the welfare calls but built on the /wallp/event path rather than
         * /wallp/welfare.
         */
        public static final String WELFARE_EVENT = BASE_URL+"/wallp/event/push";
        public static final String WELFARE_SIGNIN = BASE_URL+"/wallp/welfare/signin";
        public static final String WELFARE_WATCH = BASE_URL+"/wallp/welfare/watch";
        public static final String WELFARE_TASKREC = BASE_URL+"/wallp/welfare/taskrec";
        public static final String WELFARE_TASK_GOLD = BASE_URL+"/wallp/welfare/task";
    }

}
