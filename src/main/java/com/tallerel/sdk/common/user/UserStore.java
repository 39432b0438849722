/*
 * Stores known accounts as a JSON array in users.json under StoragePaths.ucacheDir. Every call
 * reads the file again, and saveUser rewrites it whole. Lookups scan from the end, so the latest
 * entry wins.
 */
package com.tallerel.sdk.common.user;

import android.text.TextUtils;

import com.tallerel.framework.utils.FileUtil;
import com.tallerel.sdk.common.device.StoragePaths;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存登录过的账号，最近登录的在最后
 */
public class UserStore {
    private static final String FILE_NAME = "users.json";

    private static String path() {
        return StoragePaths.ucacheDir + FILE_NAME;
    }

    private static List<UserInfo> readUsers() {
        List<UserInfo> users = new ArrayList<>();
        String text = FileUtil.readFile(path());
        if (!TextUtils.isEmpty(text)) {
            // If parsing fails partway, the accounts read so far are kept and the error is only
            // printed. A missing file gives an empty list.
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    users.add(UserInfo.fromJson(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return users;
    }

    public static synchronized void saveUser(UserInfo userInfo) {
        List<UserInfo> users = readUsers();
        JSONArray array = new JSONArray();
        try {
            for (UserInfo ui : users) {
                // Drops any older entry with the same userId, so saving an account again moves it
                // to the end; for example, saving A to [A, B] gives [B, A].
                if (!TextUtils.equals(ui.getUserId(), userInfo.getUserId())) {
                    array.put(ui.toJson());
                }
            }
            array.put(userInfo.toJson());
        } catch (Exception e) {
            e.printStackTrace();
            // On a conversion error, the file is left unchanged.
            return;
        }
        FileUtil.writeFile(path(), array.toString());
    }

    public static UserInfo getLastUser() {
        List<UserInfo> users = readUsers();
        return users.isEmpty() ? null : users.get(users.size() - 1);
    }

    /**
     * 最近一个登录过该游戏的账号
     */
    public static UserInfo findUserByGameId(String gameId) {
        List<UserInfo> users = readUsers();
        for (int i = users.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(users.get(i).getGameId(), gameId)) {
                return users.get(i);
            }
        }
        return null;
    }
}
