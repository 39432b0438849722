/*
 * Tests the SDK's server-facing calls: single-device login, SEM reports, role info, logout, the
 * local user store, and a login with a wrong password. The activity, the server, the loginSingle
 * helper, its LoginResult and await all come from the SdkTest base. Calls whose effect shows up
 * only on the server are checked by polling the server's recorded lists with await. The first test
 * re-initialises the SDK against an unreachable address at its end, so that step must stay last in
 * that test.
 */
package com.tallerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.tallerel.sdk.api.RoleInfo;
import com.tallerel.sdk.api.SdkConfig;
import com.tallerel.sdk.api.TalleRelSDK;
import com.tallerel.sdk.common.device.AuthManager;
import com.tallerel.sdk.common.device.StoragePaths;
import com.tallerel.sdk.common.user.UserInfo;
import com.tallerel.sdk.common.user.UserManager;
import com.tallerel.sdk.common.user.UserStore;
import com.tallerel.sdk.net.http.task.RegisterTask;
import com.tallerel.sdk.net.http.task.TokenTask;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.Map;

public class ServerJobsTest extends SdkTest {

    @Test
    public void loginSingleLogsTheUniIdAccountIn() throws Exception {
        // The first login for a device must yield a token, set the result's onMain flag, become
        // both the current and the last-stored user, and send the LOGIN_SUCCESS broadcast.
        LoginResult first = loginSingle("device-1");
        assertNotNull(first.token);
        assertTrue(first.onMain);
        assertEquals(first.userId, UserManager.getCurrentUser().getUserId());
        assertEquals(first.userId, UserStore.getLastUser().getUserId());
        assertTrue(shadowOf((Application) activity.getApplicationContext()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.tallerel.sdk.LOGIN_SUCCESS".equals(i.getAction())));

        // Logging in again with the same device string must give the same account with a new
        // token. A different device string must give a different account.
        LoginResult again = loginSingle("device-1");
        assertEquals(first.userId, again.userId);
        assertNotEquals(first.token, again.token);
        assertNotEquals(first.userId, loginSingle("device-2").userId);

        // Re-initialising with port 1 on localhost, where nothing is expected to listen, makes the
        // next login fail. The failure must still come back with onMain set.
        TalleRelSDK.init(activity, new SdkConfig("1001", "http://127.0.0.1:1"));
        LoginResult down = loginSingle("device-1");
        assertNotNull(down.failure);
        assertTrue(down.onMain);
    }

    @Test
    public void reportSemInfoReachesTheServer() throws Exception {
        TalleRelSDK.reportSemInfo("ch9", 600, "pay");
        // The report is checked by polling, so the test does not depend on when the SDK sends it.
        // The amount 600 arrives on the server as the form string "600".
        await(() -> server.reports().size() == 1);
        Map<String, String> report = server.reports().get(0);
        assertEquals("ch9", report.get("channelId"));
        assertEquals("600", report.get("money"));
        assertEquals("pay", report.get("eventType"));
    }

    @Test
    public void sendRoleInfoReachesTheServer() throws Exception {
        TalleRelSDK.sendRoleInfo(new RoleInfo("r7", "Hero", "s2"));
        // Polled like the report above; each RoleInfo field must arrive under its own form key.
        await(() -> server.roles().size() == 1);
        assertEquals("r7", server.roles().get(0).get("roleId"));
        assertEquals("Hero", server.roles().get(0).get("roleName"));
        assertEquals("s2", server.roles().get(0).get("serverId"));
    }

    @Test
    public void logoutClearsTheUserAndAsksForAppAuthAgain() throws Exception {
        // A one-element array lets the lambda set a flag, because a lambda can capture only
        // effectively final locals.
        boolean[] told = new boolean[1];
        TalleRelSDK.setOnLogoutListener(() -> told[0] = true);
        loginSingle("device-3");
        // The login must first set app authorisation, so that the reset done by logout can be
        // seen.
        assertTrue(AuthManager.getInstance().isAppAuthSuccess());
        TalleRelSDK.logout();
        // Checked right after logout returns, with no await, so the listener must be called before
        // logout returns.
        assertTrue(told[0]);
        assertFalse(UserManager.isLoggedIn());
        assertFalse(AuthManager.getInstance().isAppAuthSuccess());
    }

    /**
     * Builds a user whose userName is "n" plus the userId, so user "2" is named "n2", as the last
     * assertion expects.
     */
    private static UserInfo user(String userId, String gameId) throws Exception {
        return UserInfo.fromJson(new JSONObject().put("userId", userId).put("userName", "n" + userId).put("gameId", gameId));
    }

    @Test
    public void userStoreFindsTheLatestUserAcrossReads() throws Exception {
        // Deleting the store's file starts from an empty store, so getLastUser is null no matter
        // what earlier saves left behind.
        new File(StoragePaths.ucacheDir, "users.json").delete();
        assertEquals(null, UserStore.getLastUser());
        UserStore.saveUser(user("1", "g1"));
        UserStore.saveUser(user("2", "g2"));
        // Users 1 and 3 share game g1. The later save wins both as last user and as the match for
        // g1, and an unknown game gives null.
        UserStore.saveUser(user("3", "g1"));
        assertEquals("3", UserStore.getLastUser().getUserId());
        assertEquals("3", UserStore.findUserByGameId("g1").getUserId());
        assertEquals("2", UserStore.findUserByGameId("g2").getUserId());
        assertEquals(null, UserStore.findUserByGameId("g9"));

        // Saving user 1 again must make it the latest user and the match for g1 once more, while
        // g2's entry stays as it was.
        UserStore.saveUser(user("1", "g1"));
        assertEquals("1", UserStore.getLastUser().getUserId());
        assertEquals("1", UserStore.findUserByGameId("g1").getUserId());
        assertEquals("n2", UserStore.findUserByGameId("g2").getUserName());
    }

    @Test
    public void wrongPasswordGetsTheServersMessage() {
        // alice is registered first, so the failure comes from the password alone. The server's
        // message text must reach getMessage unchanged, and the right password must still log
        // alice in afterwards.
        assertTrue(new RegisterTask().request("alice", "right").isSuccess());
        TokenTask token = new TokenTask().request("alice", "wrong", null, null, null);
        assertFalse(token.isSuccess());
        assertEquals("账号或密码错误", token.getMessage());
        assertEquals("alice", new TokenTask().request("alice", "right", null, null, null).getResult().getUserName());
    }
}
