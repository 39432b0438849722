/*
 * Immutable settings that ConfigManager.update builds from the server's "idConfig" object, where
 * missing numbers default to 0 and missing tips to an empty string.
 */
package com.tallerel.sdk.common.entity;

/**
 * 防沉迷与实名配置
 */
public class IdConfigInfo {
    private final int idCollectMode;
    private final String realNameTip;
    private final String ageTip;
    private final int loginMode;

    public IdConfigInfo(int idCollectMode, String realNameTip, String ageTip, int loginMode) {
        this.idCollectMode = idCollectMode;
        this.realNameTip = realNameTip;
        this.ageTip = ageTip;
        this.loginMode = loginMode;
    }

    public int getIdCollectMode() {
        return idCollectMode;
    }

    public String getRealNameTip() {
        return realNameTip;
    }

    public String getAgeTip() {
        return ageTip;
    }

    public int getLoginMode() {
        return loginMode;
    }
}
