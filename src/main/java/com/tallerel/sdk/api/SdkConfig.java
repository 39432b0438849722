/*
 * Immutable, serializable pair of a game id and a server base address. HttpTask appends request
 * paths such as "/config" directly to getServerUrl.
 */
package com.tallerel.sdk.api;

import java.io.Serializable;

/**
 * sdk配置：游戏id与sdk服务器地址(如 http://127.0.0.1:8765)
 */
public class SdkConfig implements Serializable {
    private final String gameId;
    private final String serverUrl;

    public SdkConfig(String gameId, String serverUrl) {
        this.gameId = gameId;
        this.serverUrl = serverUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
