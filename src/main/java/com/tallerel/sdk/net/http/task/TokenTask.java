/*
 * Exchanges a user name and password for a token via /token, also sending userId and the real-name
 * fields, any of which may be null. The password given to request is kept so that onSuccess can
 * copy it, along with the current game id, into the returned UserInfo.
 */
package com.tallerel.sdk.net.http.task;

import com.tallerel.sdk.common.core.AppContext;
import com.tallerel.sdk.common.user.UserInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号密码换取token；realName、idNumber为实名信息，可为null
 */
public class TokenTask extends HttpTask {
    private String password;
    /**
     * Stays null until onSuccess runs; LoginActivity checks this null as well as isSuccess.
     */
    private UserInfo result;

    public TokenTask request(String userName, String password, String userId, String realName, String idNumber) {
        this.password = password;
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        params.put("password", password);
        params.put("userId", userId);
        params.put("realName", realName);
        params.put("idNumber", idNumber);
        post("/token", params);
        return this;
    }

    @Override
    protected void onSuccess(JSONObject data) {
        result = UserInfo.fromJson(data);
        result.setPassword(password);
        result.setGameId(AppContext.getGameId());
    }

    public UserInfo getResult() {
        return result;
    }
}
