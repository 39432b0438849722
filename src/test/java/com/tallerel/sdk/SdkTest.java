/*
 * Base for all the Robolectric SDK tests. Around each test it starts the StandInServer, builds a
 * bare Activity, initialises TalleRelSDK against server.url(), and stops the server afterwards.
 * await lets tests wait for work that background threads post back to the main looper, and
 * LoginResult records what a login listener received.
 */
package com.tallerel.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tallerel.sdk.api.OnLoginListener;
import com.tallerel.sdk.api.SdkConfig;
import com.tallerel.sdk.api.TalleRelSDK;
import com.tallerel.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Starts the stand-in server and plays the game: an activity that has called TalleRelSDK.init. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected StandInServer server;
    protected Activity activity;

    @Before
    public void startSdk() throws Exception {
        server = StandInServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TalleRelSDK.init(activity, new SdkConfig("1001", server.url()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while background threads go on; at most 5 s. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed once at the start, 5000 ms ahead.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs the callbacks background threads have posted to the main looper. Without this,
            // conditions set by those callbacks would never become true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails only after the deadline, and the condition is checked once more just before
            // that.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Logs in by uniId and blocks until the listener reports either outcome.
     */
    protected static LoginResult loginSingle(String uniId) throws Exception {
        LoginResult result = new LoginResult();
        TalleRelSDK.loginSingle(uniId, result);
        await(result::done);
        return result;
    }

    /** What a game's login listener was told. */
    protected static class LoginResult implements OnLoginListener {
        public String userId, nickName, token, failure;
        public boolean onMain;

        @Override
        public void onLoginSuccess(String userId, String nickName, String token) {
            this.userId = userId;
            this.nickName = nickName;
            this.token = token;
            // Records whether the callback ran on the main looper, which the login test asserts.
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onLoginFailed(String msg) {
            failure = msg;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * True once either callback has run.
         */
        public boolean done() {
            return userId != null || failure != null;
        }
    }
}
