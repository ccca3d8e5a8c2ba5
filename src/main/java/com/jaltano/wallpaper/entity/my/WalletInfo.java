/*
 * Holds the wallet page state: the coin balance, the remaining egg count and the withdrawal tiers.
 * Only eggs_left_num has a setter, so it is the one value changed locally between replies.
 * setWalletInfo is called on an instance but writes the static slot that getWalletInfo returns.
 */
package com.jaltano.wallpaper.entity.my;

import java.util.List;

/**
 * 钱包信息: the content of the /wallp/wallet/init reply, parsed by Gson. One instance is held for
 * the process; setWalletInfo replaces it with a newly parsed one. All values are kept as Strings.
 */
public class WalletInfo {
    private static WalletInfo walletInfo = new WalletInfo();

    private String my_coin;// 我的金币数量
    private String eggs_left_num;// 当前可砸金蛋次数
    private List<WithdrawInfo> withdraw_info;

    public static WalletInfo getWalletInfo() {
        return walletInfo;
    }

    public void setWalletInfo(WalletInfo info) {
        walletInfo = info;
    }

    public String getMy_coin() {
        return my_coin;
    }

    public String getEggs_left_num() {
        return eggs_left_num;
    }

    public void setEggs_left_num(String eggs_left_num) {
        this.eggs_left_num = eggs_left_num;
    }

    public List<WithdrawInfo> getWithdraw_info() {
        return withdraw_info;
    }

    /**
     * 提现档位: money in fen, user_left "-1" means no limit.
     */
    public static class WithdrawInfo {
        /**
         * Fen as text: "100" is 1.00 yuan and "3000" is 30.00.
         */
        private String money;
        private String coin;
        /**
         * Compared as text, so a numeric check must handle "-1" before testing for zero remaining.
         */
        private String user_left;
        private String desc;

        public String getMoney() {
            return money;
        }

        public String getCoin() {
            return coin;
        }

        public String getUser_left() {
            return user_left;
        }

        public String getDesc() {
            return desc;
        }
    }
}
