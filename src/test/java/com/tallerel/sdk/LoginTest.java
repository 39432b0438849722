/*
 * Checks how TalleRelSDK.login picks what to open from the loaded config, the stored users, the
 * box app's version and the real-name state. It then exercises the login, register and identity
 * screens themselves. freshLoginState resets singleton state before each test. login grants
 * permissions, calls the SDK and drains the main looper, then returns the started activity, or
 * null when a dialog came up instead. Network replies are waited for with await, and click drains
 * the looper so that the next posted dialog or screen is already present.
 */
package com.tallerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tallerel.sdk.api.SdkConfig;
import com.tallerel.sdk.api.TalleRelSDK;
import com.tallerel.sdk.common.core.ConfigManager;
import com.tallerel.sdk.common.device.AuthManager;
import com.tallerel.sdk.common.device.StoragePaths;
import com.tallerel.sdk.common.permission.PermissionActivity;
import com.tallerel.sdk.common.user.UserInfo;
import com.tallerel.sdk.common.user.UserManager;
import com.tallerel.sdk.common.user.UserStore;
import com.tallerel.sdk.net.http.task.RegisterTask;
import com.tallerel.sdk.net.http.task.TokenTask;
import com.tallerel.sdk.ui.activity.IdentityCollectBeforeRegisterActivity;
import com.tallerel.sdk.ui.activity.LoginActivity;
import com.tallerel.sdk.ui.dialog.AuthDialog;
import com.tallerel.sdk.ui.dialog.MessageDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

public class LoginTest extends SdkTest {
    /**
     * login grants these up front so that no PermissionActivity intervenes. The first test leaves
     * them ungranted on purpose to reach that screen.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * ConfigManager and AuthManager are singletons that outlive each test. Without this reset, one
     * test's config or auth result would steer the next test's login, and a stored users.json
     * would send login to the pre-filled screen.
     */
    @Before
    public void freshLoginState() {
        ReflectionHelpers.setField(ConfigManager.getInstance(), "appAuthSwitch", -1);
        new File(StoragePaths.ucacheDir, "users.json").delete();
        LoginActivity.isOpen = false;
        AuthManager.getInstance().setNeedAppAuth(true);
        AuthManager.getInstance().setRealNameDone(false);
    }

    private static void config(String json) throws Exception {
        ConfigManager.getInstance().update(new JSONObject(json));
    }

    /** Logs in with the permissions granted and the config loaded: returns the screen it opens. */
    private Intent login(LoginResult result) {
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(PERMISSIONS);
        TalleRelSDK.login(activity, result);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Drains the main looper after the click, so whatever the click posts has run before the test
     * looks.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a package with AuthDialog.BOX_PACKAGE and the given versionCode in Robolectric's
     * package manager.
     */
    private void installBox(int versionCode) {
        PackageInfo box = new PackageInfo();
        box.packageName = AuthDialog.BOX_PACKAGE;
        box.versionCode = versionCode;
        box.applicationInfo = new ApplicationInfo();
        box.applicationInfo.packageName = AuthDialog.BOX_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(box);
    }

    /**
     * Opens LoginActivity from the intent, fills both fields and presses login. Network work keeps
     * running afterwards, so callers await the outcome.
     */
    private LoginActivity type(Intent intent, String account, String password) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.login_account)).setText(account);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        screen.findViewById(R.id.login_button).performClick();
        return screen;
    }

    @Test
    public void loginLoadsConfigAndReachesTheListenerThroughTheLoginScreen() throws Exception {
        // The config is set on the server side here, so login has to fetch it itself.
        server.setConfig("idConfig.idCollectMode", "0");
        server.setConfig("idConfig.loginMode", "1");
        new RegisterTask().request("bob", "secret");
        LoginResult result = new LoginResult();
        TalleRelSDK.login(activity, result);
        // Permissions are ungranted in this test, so login first opens PermissionActivity.
        Intent permissions = shadowOf(activity).getNextStartedActivity();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, permissions).setup().get();
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        // Denying both permissions shows a dialog but does not stop the login: the login screen
        // opens afterwards.
        asking.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), screen(next));
        // With idCollectMode 0 and loginMode 1 the screen gets loginType 16. With loginMode 0 it
        // gets 17, as storedUserAndIdCollectModeChooseTheScreen shows.
        assertEquals(16, next.getIntExtra("loginType", 0));
        LoginActivity screen = type(next, "bob", "secret");
        await(result::done);
        // The listener is called on the main looper and receives the same token that UserManager
        // holds.
        assertTrue(result.onMain);
        assertEquals("bob", UserManager.getCurrentUser().getUserName());
        assertEquals(UserManager.getToken(), result.token);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginWithoutConfigShowsTheConfigErrorWhenTheServerIsDown() throws Exception {
        // Re-initialising against an address the test expects nothing to answer at makes the
        // config load fail. Login then ends in a toast and opens no screen.
        TalleRelSDK.init(activity, new SdkConfig("1001", "http://127.0.0.1:1"));
        login(new LoginResult());
        await(() -> "登录失败(load config error)".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void boxAppAuthorisationOutcomes() throws Exception {
        config("{\"appAuthSwitch\":1,\"idConfig\":{\"idCollectMode\":1}}");
        // At versionCode 1029, login skips AuthDialog and goes straight to the identity screen.
        installBox(1029);
        assertEquals(IdentityCollectBeforeRegisterActivity.class.getName(), screen(login(new LoginResult())));

        // At 1030, login opens no screen. Instead it shows AuthDialog and broadcasts
        // REQUEST_ACTION to the box package.
        installBox(1030);
        LoginActivity.isOpen = false;
        assertNull(login(new LoginResult()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AuthDialog);
        assertTrue(shadowOf((Application) activity.getApplicationContext()).getBroadcastIntents().stream()
                .anyMatch(i -> AuthDialog.REQUEST_ACTION.equals(i.getAction()) && AuthDialog.BOX_PACKAGE.equals(i.getPackage())));
        // A failed result keeps the dialog up.
        activity.sendBroadcast(new Intent(AuthDialog.RESULT_ACTION).putExtra("success", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A success that carries a user only opens a screen after a delay. Nothing has started
        // after one idle, and the screen with the user in its userinfo extra appears after 3 s
        // more.
        activity.sendBroadcast(new Intent(AuthDialog.RESULT_ACTION).putExtra("success", true)
                .putExtra("user", "{\"userId\":\"5\",\"userName\":\"boxer\",\"password\":\"pw\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent withUser = shadowOf(activity).getNextStartedActivity();
        assertEquals("boxer", ((UserInfo) withUser.getSerializableExtra("userinfo")).getUserName());
        assertTrue(AuthManager.getInstance().isAppAuthSuccess());

        // needAppAuth is reset so the next login asks the box again. A success without a user
        // leads to the identity screen and dismisses the dialog.
        AuthManager.getInstance().setNeedAppAuth(true);
        login(new LoginResult());
        activity.sendBroadcast(new Intent(AuthDialog.RESULT_ACTION).putExtra("success", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IdentityCollectBeforeRegisterActivity.class.getName(), screen(shadowOf(activity).getNextStartedActivity()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the box package removed, show calls onAppNotInstalled at once, before any looper
        // idle.
        shadowOf(activity.getPackageManager()).deletePackage(AuthDialog.BOX_PACKAGE);
        boolean[] notInstalled = new boolean[1];
        AuthDialog dialog = new AuthDialog(activity);
        dialog.setAuthCallback(new AuthDialog.AuthCallback() {
            public void onAuthSuccess(UserInfo userInfo) {
            }

            public void onAuthFailed() {
            }

            public void onAppNotInstalled() {
                notInstalled[0] = true;
            }
        });
        dialog.show();
        assertTrue(notInstalled[0]);
    }

    @Test
    public void realNameTipsThenIdentityUntilTheRealNameIsDone() throws Exception {
        // With realNameSwitch 1 and real name not done, login opens no screen. It shows the
        // realNameTip dialog, then the ageTip dialog, and only then the identity screen.
        config("{\"appAuthSwitch\":0,\"realNameSwitch\":1,\"idConfig\":{\"realNameTip\":\"real name please\",\"ageTip\":\"12+\"}}");
        assertNull(login(new LoginResult()));
        MessageDialog tip = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("real name please", ((TextView) tip.findViewById(R.id.dialog_message)).getText().toString());
        click(tip, R.id.dialog_positive);
        MessageDialog age = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("12+", ((TextView) age.findViewById(R.id.dialog_message)).getText().toString());
        click(age, R.id.dialog_positive);
        assertEquals(IdentityCollectBeforeRegisterActivity.class.getName(), screen(shadowOf(activity).getNextStartedActivity()));

        // Once real name is done, the same switch without tips leads straight to LoginActivity.
        AuthManager.getInstance().setRealNameDone(true);
        config("{\"appAuthSwitch\":0,\"realNameSwitch\":1}");
        assertEquals(LoginActivity.class.getName(), screen(login(new LoginResult())));
    }

    @Test
    public void storedUserAndIdCollectModeChooseTheScreen() throws Exception {
        config("{\"appAuthSwitch\":0,\"idConfig\":{\"idCollectMode\":0,\"loginMode\":0}}");
        assertEquals(17, login(new LoginResult()).getIntExtra("loginType", 0));
        config("{\"appAuthSwitch\":0,\"idConfig\":{\"idCollectMode\":2}}");
        assertEquals(IdentityCollectBeforeRegisterActivity.class.getName(), screen(login(new LoginResult())));

        // A stored user overrides idCollectMode 2. The screen opens without loginType and with the
        // stored account pre-filled.
        UserStore.saveUser(UserInfo.fromJson(new JSONObject("{\"userId\":\"9\",\"userName\":\"kept\",\"password\":\"pw\"}")));
        Intent next = login(new LoginResult());
        assertFalse(next.hasExtra("loginType"));
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("kept", ((EditText) screen.findViewById(R.id.login_account)).getText().toString());
    }

    @Test
    public void loginScreenChecksItsFieldsShowsServerErrorsAndRegisters() throws Exception {
        LoginResult result = new LoginResult();
        config("{\"appAuthSwitch\":0,\"idConfig\":{\"idCollectMode\":0}}");
        // This intent is used twice: first with empty fields, which only produces the
        // input_account_password toast, and later to register a new account.
        Intent register = login(result);
        LoginActivity empty = type(register, "", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.input_account_password), ShadowToast.getTextOfLatestToast());
        empty.finish();

        new RegisterTask().request("carol", "pw");
        // A plain LoginActivity intent with a wrong password shows the server's error toast, keeps
        // the screen open and calls no listener.
        LoginActivity wrong = type(new Intent(activity, LoginActivity.class), "carol", "nope");
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        assertFalse(result.done());

        // An unknown account typed on the register intent gets created. The listener receives it
        // as nickName, and a TokenTask with the same password then succeeds.
        LoginActivity fresh = type(register, "dave", "pw2");
        await(result::done);
        assertEquals("dave", result.nickName);
        assertTrue(fresh.isFinishing());
        assertTrue(new TokenTask().request("dave", "pw2", null, null, null).isSuccess());
    }

    @Test
    public void identityScreenNeedsBothFieldsThenGoesOnToRegister() {
        Activity screen = Robolectric.buildActivity(IdentityCollectBeforeRegisterActivity.class).setup().get();
        // Submitting with both fields empty only shows a toast. With both fields filled, real name
        // is marked done and the name is passed to LoginActivity as realName.
        screen.findViewById(R.id.identity_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.input_identity), ShadowToast.getTextOfLatestToast());
        assertFalse(AuthManager.getInstance().isRealNameDone());

        ((EditText) screen.findViewById(R.id.identity_name)).setText("Zhang San");
        ((EditText) screen.findViewById(R.id.identity_number)).setText("110101199001011234");
        screen.findViewById(R.id.identity_submit).performClick();
        assertTrue(AuthManager.getInstance().isRealNameDone());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), screen(next));
        assertEquals("Zhang San", next.getStringExtra("realName"));
    }

    @Test
    public void showAgeNoteShowsTheAgeTip() throws Exception {
        // showAgeNote reads ageTip from the loaded idConfig, and its positive button dismisses the
        // dialog.
        config("{\"idConfig\":{\"ageTip\":\"suitable for 12+\"}}");
        TalleRelSDK.showAgeNote(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("suitable for 12+", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        click(dialog, R.id.dialog_positive);
        assertFalse(dialog.isShowing());
    }
}
