/*
 * Holds server-side settings in a singleton. ConfigTask calls update with the response data, and
 * other code reads the values through the getters.
 */
package com.tallerel.sdk.common.core;

import com.tallerel.sdk.common.entity.IdConfigInfo;

import org.json.JSONObject;

/**
 * 服务器下发的配置，由ConfigTask填充；未加载时appAuthSwitch为-1
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    private int appAuthSwitch = -1;
    private int userMatchMode;
    private int realNameSwitch;
    private int defaultLoginType;
    private int reportLogSwitch;
    private IdConfigInfo idConfigInfo;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void update(JSONObject data) {
        // Every key falls back to 0. For example, {"realNameSwitch":1} gives realNameSwitch 1 and
        // every other switch 0, so after any update appAuthSwitch is no longer -1 unless the
        // server sends -1.
        appAuthSwitch = data.optInt("appAuthSwitch", 0);
        userMatchMode = data.optInt("userMatchMode", 0);
        realNameSwitch = data.optInt("realNameSwitch", 0);
        defaultLoginType = data.optInt("defaultLoginType", 0);
        reportLogSwitch = data.optInt("reportLogSwitch", 0);
        JSONObject id = data.optJSONObject("idConfig");
        // A missing or non-object "idConfig" sets idConfigInfo to null, replacing any earlier
        // value. Missing inner fields become 0 or "".
        idConfigInfo = id == null ? null : new IdConfigInfo(id.optInt("idCollectMode", 0),
                id.optString("realNameTip", ""), id.optString("ageTip", ""), id.optInt("loginMode", 0));
    }

    public int getAppAuthSwitch() {
        return appAuthSwitch;
    }

    public int getUserMatchMode() {
        return userMatchMode;
    }

    public int getRealNameSwitch() {
        return realNameSwitch;
    }

    public IdConfigInfo getIdConfigInfo() {
        return idConfigInfo;
    }

    public int getDefaultLoginType() {
        return defaultLoginType;
    }

    public int getReportLogSwitch() {
        return reportLogSwitch;
    }
}
