/*
 * Serializable account record, converted to and from JSON for UserStore's file, with the field
 * names doubling as the JSON keys.
 */
package com.tallerel.sdk.common.user;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {
    private String userId;
    private String userName;
    private String password;
    private String nickName;
    private String token;
    private String gameId;

    public static UserInfo fromJson(JSONObject json) {
        UserInfo ui = new UserInfo();
        // A missing key reads back as null, because null is the fallback.
        ui.userId = json.optString("userId", null);
        ui.userName = json.optString("userName", null);
        ui.password = json.optString("password", null);
        ui.nickName = json.optString("nickName", null);
        ui.token = json.optString("token", null);
        ui.gameId = json.optString("gameId", null);
        return ui;
    }

    public JSONObject toJson() throws JSONException {
        // org.json's put removes a key when given a null value, so null fields are left out, and
        // fromJson returns them as null again.
        return new JSONObject().put("userId", userId).put("userName", userName).put("password", password)
                .put("nickName", nickName).put("token", token).put("gameId", gameId);
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * password and gameId are the only fields that can change after fromJson.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToken() {
        return token;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}
