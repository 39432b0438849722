/*
 * Registers an account by posting the user name and password to /register; callers then read
 * success and the message from the HttpTask base.
 */
package com.tallerel.sdk.net.http.task;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册新账号
 */
public class RegisterTask extends HttpTask {

    public RegisterTask request(String userName, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        params.put("password", password);
        post("/register", params);
        return this;
    }
}
