/*
 * Only time and retryNum have getters, so ret can be set here but not read back through this
 * class.
 */
package com.jaltano.wallpaper.entity;

/**
 * Options of one request for OkHttpClientInstance: time is the connect and read timeout in seconds,
 * retryNum the number of retries after a failed attempt. ret is set only by init (to 1) and is
 * kept here as given.
 */
public class OkHttpInfo {
    private int time;
    /**
     * With 0, a failed attempt is not retried.
     */
    private int retryNum;
    private int ret;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getRetryNum() {
        return retryNum;
    }

    public void setRetryNum(int retryNum) {
        this.retryNum = retryNum;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
