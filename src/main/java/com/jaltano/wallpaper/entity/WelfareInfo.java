/*
 * Holds the welfare page state as one Gson-parsed tree: the coin balance, the two banner images,
 * the sign-in calendar and the task lists. The setters on SignInfo, Lists, First and Ad let local
 * code change a state, a counter or a wait time in place after an action. A newly parsed reply
 * then replaces the whole tree through setWelfareInfo.
 */
package com.jaltano.wallpaper.entity;

import java.util.List;

/**
 * 福利信息: the content of the /wallp/welfare/init reply, parsed by Gson. One instance is held for
 * the process; setWelfareInfo replaces it with a newly parsed one. All values are kept as Strings.
 */
public class WelfareInfo {
    /**
     * Starts empty, so every getter returns null until a reply is stored. setWelfareInfo is an
     * instance method but writes this static field, as in getWelfareInfo().setWelfareInfo(parsed).
     */
    private static WelfareInfo welfareInfo = new WelfareInfo();

    private UserInfoBean user_info;
    private List<ImgInfo> img_info;// 0 幸运转盘, 1 天天红包
    private SignInfo sign_info;
    private TaskInfo task_info;

    public static WelfareInfo getWelfareInfo() {
        return welfareInfo;
    }

    public void setWelfareInfo(WelfareInfo info) {
        welfareInfo = info;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    /**
     * Positions are fixed, so reading index 1 needs a list of at least two items.
     */
    public List<ImgInfo> getImg_info() {
        return img_info;
    }

    public SignInfo getSign_info() {
        return sign_info;
    }

    public TaskInfo getTask_info() {
        return task_info;
    }

    public static class UserInfoBean {
        private String my_coin;// 我的金币数量

        public String getMy_coin() {
            return my_coin;
        }
    }

    public static class ImgInfo {
        private String img_url;
        private String url;

        public String getImg_url() {
            return img_url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 签到信息. round_num is the 0-based index of today's entry in lists.
     */
    public static class SignInfo {
        /**
         * Counts are Strings, so a local change means parse, adjust and store back: for example
         * keep_num "3" becomes "4" after a sign-in.
         */
        private String keep_num;// 连续签到天数
        /**
         * Held as text, so parse it before indexing: round_num "2" means lists.get(2), the third
         * entry.
         */
        private String round_num;
        private String left_reward_num;// 剩余补签次数
        private List<Lists> lists;

        public String getKeep_num() {
            return keep_num;
        }

        public void setKeep_num(String keep_num) {
            this.keep_num = keep_num;
        }

        public String getRound_num() {
            return round_num;
        }

        public String getLeft_reward_num() {
            return left_reward_num;
        }

        public void setLeft_reward_num(String left_reward_num) {
            this.left_reward_num = left_reward_num;
        }

        public List<Lists> getLists() {
            return lists;
        }

        public static class Lists {
            private String day;
            private String state;// 1 已签, 2 签到, 3 补签
            private String label;
            private String sign_coin;
            private String reward_coin;

            public String getDay() {
                return day;
            }

            public String getState() {
                return state;
            }

            /**
             * The only field here that changes locally, for example from "2" to "1" once today's
             * sign-in succeeds.
             */
            public void setState(String state) {
                this.state = state;
            }

            public String getLabel() {
                return label;
            }

            public String getSign_coin() {
                return sign_coin;
            }

            public String getReward_coin() {
                return reward_coin;
            }
        }
    }

    /**
     * 任务信息: ad rewards, first-time tasks and daily tasks.
     */
    public static class TaskInfo {
        /**
         * Each list is null when its key is missing from the reply.
         */
        private List<Ad> ad;
        private List<First> first;
        private List<Daily> daily;

        public List<Ad> getAd() {
            return ad;
        }

        public List<First> getFirst() {
            return first;
        }

        public List<Daily> getDaily() {
            return daily;
        }

        public static class Ad {
            private String ad_id;
            private String task_id;
            private String coin;
            /**
             * Has a setter, so the wait can be replaced locally, unlike ad_id, task_id and coin.
             */
            private String wait_time;// 等待秒数

            public String getAd_id() {
                return ad_id;
            }

            public String getTask_id() {
                return task_id;
            }

            public String getCoin() {
                return coin;
            }

            public String getWait_time() {
                return wait_time;
            }

            public void setWait_time(String wait_time) {
                this.wait_time = wait_time;
            }
        }

        /**
         * Also the base of Daily, so daily tasks carry the same fields and the same state codes.
         */
        public static class First {
            private String task_id;
            private String coin;
            private String title;
            private String desc;
            private String state;// 0 领取任务, 1 去完成, 2 领取奖励, 3 已领取

            public String getTask_id() {
                return task_id;
            }

            public String getCoin() {
                return coin;
            }

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }
        }

        /**
         * A daily task: the fields of First plus its progress cur of target.
         */
        public static class Daily extends First {
            /**
             * Progress is text, so parse both values: cur "2" of target "5" is 40%. Check for a
             * target of "0" before dividing.
             */
            private String cur;
            private String target;

            public String getCur() {
                return cur;
            }

            public String getTarget() {
                return target;
            }
        }
    }
}
