/*
 * Serializable payment request. Name, amount and order id are fixed at construction, while
 * serverPayData can be set afterwards.
 */
package com.tallerel.sdk.api;

import java.io.Serializable;

/**
 * 支付信息：商品名、金额(分)、游戏订单号
 */
public class PayInfo implements Serializable {
    private final String productName;
    private final long amount;
    private final String cpOrderId;
    /**
     * Null until setServerPayData is called.
     */
    private String serverPayData;

    public PayInfo(String productName, long amount, String cpOrderId) {
        this.productName = productName;
        this.amount = amount;
        this.cpOrderId = cpOrderId;
    }

    public String getProductName() {
        return productName;
    }

    public long getAmount() {
        return amount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    /**
     * This is the only mutable field, so a PayInfo can be filled in after it is created and then
     * passed on.
     */
    public void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }
}
