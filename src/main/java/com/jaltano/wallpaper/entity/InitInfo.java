/*
 * Stores the parsed init reply in one static slot for the whole process. A caller stores a parsed
 * reply with setInitData, and any screen then reads getInitData().getContent() to get the user
 * fields, the home tab kinds, the popups for each tab and the membership prices. Until a reply is
 * stored, or if the stored reply had no content key, getContent returns null, so readers check it
 * first.
 */
package com.jaltano.wallpaper.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 初始化信息: the whole /wallp/user/init reply {ret, msg, content}, parsed by Gson. Only content is
 * read. The held instance is never null; its content stays null until setInitData stores a reply.
 */
public class InitInfo {
    /**
     * setInitData swaps this reference rather than copying fields, so code that kept the previous
     * instance still sees the previous content.
     */
    private static InitInfo initData = new InitInfo();

    private Content content;

    public static InitInfo getInitData() {
        return initData;
    }

    public static void setInitData(InitInfo initInfo) {
        initData = initInfo;
    }

    public Content getContent() {
        return content;
    }

    /**
     * Gson fills each field from the key of the same name: unknown keys are ignored, and missing
     * ones leave null, false or 0.
     */
    public static class Content {
        private String uid;
        private String token;
        private String nickname;
        private String avatar_url;
        private int bind_type;
        private boolean wx_bind;// 是否绑定微信, 即是否已登录
        private String vip;// 加密的会员信息
        private String wx_appid;
        private List<Kinds> kinds;// 首页分类, 每类一个tab
        /**
         * Any of find, hot or my is null when the reply omits it, so check each one before reading
         * its logo.
         */
        private Popups popups;
        private Products products;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public int getBind_type() {
            return bind_type;
        }

        public boolean isWx_bind() {
            return wx_bind;
        }

        public String getVip() {
            return vip;
        }

        public String getWx_appid() {
            return wx_appid;
        }

        public List<Kinds> getKinds() {
            return kinds;
        }

        public Popups getPopups() {
            return popups;
        }

        public Products getProducts() {
            return products;
        }

        /**
         * 壁纸种类: id "1" 动态壁纸, "2" 静态壁纸, "3" 精选头像, with its sub-tabs.
         */
        public static class Kinds implements Serializable {
            private String id;
            private String name;
            private List<TypesBean> types;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public List<TypesBean> getTypes() {
                return types;
            }

            /**
             * Also Serializable, because serializing a Kinds writes its types list and every
             * element of that list must be Serializable too.
             */
            public static class TypesBean implements Serializable {
                private String id;// 作为imgtype发送, "my"为我的收藏
                private String name;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }
            }
        }

        /**
         * 弹窗: one entry each for the find (home), hot (video) and my tabs.
         */
        public static class Popups {
            private PopupBean find;
            private PopupBean hot;
            private PopupBean my;

            public PopupBean getFind() {
                return find;
            }

            public PopupBean getHot() {
                return hot;
            }

            public PopupBean getMy() {
                return my;
            }
        }

        public static class PopupBean {
            private String logo;// 为空则不显示
            private String url;

            public String getLogo() {
                return logo;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * 会员价格, in fen.
         */
        public static class Products {
            /**
             * Each price is whole fen held as text: for example "1800" is 18.00 yuan after parsing
             * and dividing by 100.
             */
            private String month;
            private String year;
            private String life;

            public String getMonth() {
                return month;
            }

            public String getYear() {
                return year;
            }

            public String getLife() {
                return life;
            }
        }
    }
}
