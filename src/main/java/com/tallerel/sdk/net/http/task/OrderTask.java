/*
 * Places an order by posting the payment details to /order, plus the role's ids when a role is
 * given, and keeps the returned order id and paid flag. PayActivity treats a successful request
 * with paid false as an unpaid order rather than as a failed request.
 */
package com.tallerel.sdk.net.http.task;

import com.tallerel.sdk.api.PayInfo;
import com.tallerel.sdk.api.RoleInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 下单并查询支付结果
 */
public class OrderTask extends HttpTask {
    private String orderId;
    private boolean paid;

    public OrderTask request(String token, PayInfo payInfo, RoleInfo roleInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("productName", payInfo.getProductName());
        params.put("amount", String.valueOf(payInfo.getAmount()));
        params.put("cpOrderId", payInfo.getCpOrderId());
        params.put("serverPayData", payInfo.getServerPayData());
        // With a null roleInfo, roleId and serverId are left out of the parameters.
        if (roleInfo != null) {
            params.put("roleId", roleInfo.getRoleId());
            params.put("serverId", roleInfo.getServerId());
        }
        post("/order", params);
        return this;
    }

    @Override
    protected void onSuccess(JSONObject data) {
        // optString and optBoolean return "" and false for absent keys, so a response without
        // "paid" reads as unpaid.
        orderId = data.optString("orderId");
        paid = data.optBoolean("paid");
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isPaid() {
        return paid;
    }
}
