/*
 * Logs in by uniId: posts the id to /uniLogin and, once onSuccess has run, exposes the UserInfo
 * built from the response data through getUserInfo.
 */
package com.tallerel.sdk.net.http.task;

import com.tallerel.sdk.common.user.UserInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 按uniId取得账号，新的uniId由服务器创建账号
 */
public class LoginByUniIdTask extends HttpTask {
    private UserInfo userInfo;

    public LoginByUniIdTask request(String uniId) {
        Map<String, String> params = new HashMap<>();
        params.put("uniId", uniId);
        post("/uniLogin", params);
        return this;
    }

    @Override
    protected void onSuccess(JSONObject data) {
        userInfo = UserInfo.fromJson(data);
    }

    /**
     * Returns null until onSuccess has assigned the field.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }
}
