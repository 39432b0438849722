/*
 * Uploads a role's id, name, server id and numeric type to /role; roleInfo must be non-null,
 * because every parameter is read from it.
 */
package com.tallerel.sdk.net.http.task;

import com.tallerel.sdk.api.RoleInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传角色信息
 */
public class RoleTask extends HttpTask {

    public RoleTask request(RoleInfo roleInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("roleId", roleInfo.getRoleId());
        params.put("roleName", roleInfo.getRoleName());
        params.put("serverId", roleInfo.getServerId());
        params.put("type", String.valueOf(roleInfo.getType()));
        post("/role", params);
        return this;
    }
}
