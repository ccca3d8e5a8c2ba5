/*
 * Holds the one process-wide record of the current user, reached through getUserInfo. After a
 * successful WeChat login, WeChatManager writes uid and token straight into it, then passes the
 * reply content inside an Entity so that LoginManager can copy the rest of the profile. Screens
 * read the fields back from this same object.
 */
package com.jaltano.wallpaper.entity;

/**
 * 用户信息: one instance for the whole process, filled by LoginManager from the init reply or the
 * user info reply and by the wallet and welfare replies (coin). uid and token start as "", which
 * is what a guest sends.
 */
public class UserInfo {
    /**
     * Created eagerly, and no setter replaces it, so every caller shares this object; clearing the
     * user means resetting its fields.
     */
    private static UserInfo userInfo = new UserInfo();

    private String uid = "";
    private String token = "";
    private String nickname;
    private String avatar_url;
    private int bind_type;
    private boolean wx_bind;// 是否绑定微信
    private boolean login;
    private String vip;// 加密的会员信息
    private String vipStatus;// "1" 会员
    private String vipTime;// 会员到期时间
    /**
     * Kept as the String the reply gave, so any arithmetic needs parsing first.
     */
    private String coin;// 我的金币

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setBind_type(int bind_type) {
        this.bind_type = bind_type;
    }

    public boolean isWx_bind() {
        return wx_bind;
    }

    public void setWx_bind(boolean wx_bind) {
        this.wx_bind = wx_bind;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(String vipStatus) {
        this.vipStatus = vipStatus;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    /**
     * Carries the source of a user update to LoginManager.updataUserInfo: an InitInfo or the
     * JSONObject content of the user info reply.
     */
    public static class Entity {
        private Object entity;

        public Entity setEntity(Object entity) {
            this.entity = entity;
            return this;
        }

        public Object getEntity() {
            return entity;
        }
    }
}
