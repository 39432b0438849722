/*
 * Sends one report to /report with a channel id, an event type and an integer money value, all
 * passed as string parameters; no response data is kept.
 */
package com.tallerel.sdk.net.http.task;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报sem信息
 */
public class ReportTask extends HttpTask {

    public ReportTask request(String channelId, int money, String eventType) {
        Map<String, String> params = new HashMap<>();
        params.put("channelId", channelId);
        params.put("money", String.valueOf(money));
        params.put("eventType", eventType);
        post("/report", params);
        return this;
    }
}
