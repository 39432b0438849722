/*
 * Persists a single uuid string in a file named "uuid" under StoragePaths.configDir.
 */
package com.tallerel.sdk.common.device;

import com.tallerel.framework.utils.FileUtil;

/**
 * 把设备uuid保存在外部存储的文件中，清除应用数据后仍可读回
 */
public class UuidStore {
    private static final UuidStore instance = new UuidStore();
    private static final String FILE_NAME = "uuid";

    public static UuidStore getInstance() {
        return instance;
    }

    public void saveUuid(String uuid) {
        // The file name is appended directly, so configDir must end with a separator.
        FileUtil.writeFile(StoragePaths.configDir + FILE_NAME, uuid);
    }

    public String readUuid() {
        String uuid = FileUtil.readFile(StoragePaths.configDir + FILE_NAME);
        // A missing or unreadable file gives an empty string, and surrounding whitespace is
        // trimmed.
        return uuid == null ? "" : uuid.trim();
    }
}
