/*
 * Holds constants for app IDs, keys, channel IDs and the ad config URL; as interface fields they
 * are implicitly public static final.
 */
package com.baidu.game.unisdk;

public interface Param {
    String APPID = "YOUR_APP_ID";
    String CRAB_APPKEY = "";
    String TALKINGDATA_APPID = "YOUR_TALKINGDATA_APP_ID";
    String TALKINGDATA_CHANNELID = "TalkingData";
    String TOPON_APPID = "YOUR_TOPON_APP_ID";
    String TOPON_APPKEY = "YOUR_TOPON_APP_KEY";
    String TRACKINGIO_APPKEY = "YOUR_TRACKINGIO_APP_KEY";
    String TRACKINGIO_CHANNELID = "_default_";
    String ADCONFIG_URL = "YOUR_ADCONFIG_URL";
}
