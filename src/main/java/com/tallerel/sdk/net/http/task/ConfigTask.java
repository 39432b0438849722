/*
 * Posts to "/config" and, when the server answers with code 0, loads the reply's data into
 * ConfigManager.
 */
package com.tallerel.sdk.net.http.task;

import com.tallerel.sdk.common.core.ConfigManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 加载服务器配置到ConfigManager
 */
public class ConfigTask extends HttpTask {

    public ConfigTask request() {
        post("/config", new HashMap<String, String>());
        // The request runs synchronously, and returning this lets callers check isSuccess
        // afterwards.
        return this;
    }

    @Override
    protected void onSuccess(JSONObject data) {
        ConfigManager.getInstance().update(data);
    }
}
