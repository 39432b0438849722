/*
 * Serializable game role record. Id, name and server id are fixed at construction, while type is
 * set separately.
 */
package com.tallerel.sdk.api;

import java.io.Serializable;

/**
 * 游戏角色信息
 */
public class RoleInfo implements Serializable {
    /**
     * One of the values that callers can pass to setType.
     */
    public static final int TYPE_EXIT_GAME = 3;

    private final String roleId;
    private final String roleName;
    private final String serverId;
    /**
     * Zero until setType is called.
     */
    private int type;

    public RoleInfo(String roleId, String roleName, String serverId) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
