/*
 * Stand-in for the push SDK's request config; the push SDK is not rebuilt here.
 */
package com.elvano.push.bcore.config;

import com.elvano.push.bcore.listener.YZPushListener;

public class YZRequestConfig {
    private String appid;
    private String appkey;
    private String gameid;
    private String opid;
    private YZPushListener mListener;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getOpid() {
        return opid;
    }

    public void setOpid(String opid) {
        this.opid = opid;
    }

    public YZPushListener getmListener() {
        return mListener;
    }

    public void setmListener(YZPushListener mListener) {
        this.mListener = mListener;
    }
}
