/*
 * Base class for SDK server calls. post builds a form body, sends it to the configured server and
 * parses the JSON reply, and it passes the reply's data to the subclass's onSuccess only when code
 * is 0. The outcome is kept in success and message for the caller to read after post returns. The
 * request is synchronous on the calling thread.
 */
package com.tallerel.sdk.net.http.task;

import com.tallerel.framework.debug.LogUtil;
import com.tallerel.framework.utils.FileUtil;
import com.tallerel.sdk.common.core.AppContext;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求SDK服务器：表单POST到SdkConfig中的服务器地址，应答为{"code":0,"msg":"","data":{}}
 */
public abstract class HttpTask {
    private boolean success;
    private String message = "";

    /**
     * 发送请求，成功时把应答的data交给onSuccess
     */
    protected void post(String path, Map<String, String> params) {
        try {
            Map<String, String> form = new LinkedHashMap<>(params);
            // Added after the caller's params, so it overrides any "gameId" among them.
            form.put("gameId", AppContext.getGameId());
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Only values are URL-encoded, not keys; for example, {"name":"a b"} becomes
                // name=a+b&gameId=...
                body.append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(AppContext.getSdkConfig().getServerUrl() + path).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                FileUtil.copy(in, buf);
            }
            JSONObject json = new JSONObject(buf.toString("UTF-8"));
            message = json.optString("msg", "");
            // A missing code defaults to -1 and counts as a failure.
            success = json.optInt("code", -1) == 0;
            if (success) {
                JSONObject data = json.optJSONObject("data");
                // A missing data object becomes an empty one, so onSuccess never receives null.
                onSuccess(data == null ? new JSONObject() : data);
            }
        } catch (Exception e) {
            // Every failure ends here with a fixed message, including timeouts, an error HTTP
            // status, bad JSON or an exception thrown from onSuccess.
            LogUtil.d("http " + path + " failed: " + e);
            success = false;
            message = "网络错误";
        }
    }

    protected void onSuccess(JSONObject data) throws Exception {
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
