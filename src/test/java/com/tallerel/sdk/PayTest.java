/*
 * Covers the payment, exit and float-view calls of TalleRelSDK, using users logged in through
 * loginSingle. The pay helper drives one PayActivity from start to finish: it checks what the
 * screen shows, confirms a second pay call opens nothing, presses pay, waits for the listener, and
 * then destroys the screen so the next call can open a new one. The server records every order and
 * role report, and the tests read these back.
 */
package com.tallerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.tallerel.sdk.api.OnPayListener;
import com.tallerel.sdk.api.PayInfo;
import com.tallerel.sdk.api.RoleInfo;
import com.tallerel.sdk.api.TalleRelSDK;
import com.tallerel.sdk.common.helper.FloatViewHelper;
import com.tallerel.sdk.common.user.UserManager;
import com.tallerel.sdk.ui.activity.PayActivity;
import com.tallerel.sdk.ui.dialog.ConfirmDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTest {

    /**
     * Keeps whichever listener outcome arrived. Both fields being null means no outcome yet.
     */
    static class PayResult implements OnPayListener {
        String orderId, failure;

        public void onPaySuccess(String orderId) {
            this.orderId = orderId;
        }

        public void onPayFailed(String msg) {
            failure = msg;
        }
    }

    private PayResult pay(String cpOrderId) throws Exception {
        PayResult result = new PayResult();
        TalleRelSDK.pay(activity, new PayInfo("60 gems", 600, cpOrderId), result);
        ActivityController<PayActivity> screen =
                Robolectric.buildActivity(PayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals("60 gems", ((TextView) screen.get().findViewById(R.id.pay_product)).getText().toString());
        // The amount 600 is displayed as 6.00, so the screen shows it divided by 100.
        assertEquals("6.00", ((TextView) screen.get().findViewById(R.id.pay_amount)).getText().toString());
        // While the pay screen is open, another pay call starts no activity.
        TalleRelSDK.pay(activity, new PayInfo("again", 1, "cp-again"), result);
        assertNull(shadowOf(activity).getNextStartedActivity());
        screen.get().findViewById(R.id.pay_button).performClick();
        await(() -> result.orderId != null || result.failure != null);
        assertTrue(screen.get().isFinishing());
        // The screen is destroyed so that it is not still open when the next pay call arrives.
        screen.pause().stop().destroy();
        return result;
    }

    @Test
    public void payNeedsALoginThenTellsTheListenerWhatTheServerAnswered() throws Exception {
        // With no logged-in user, pay opens no screen.
        UserManager.clearUser();
        TalleRelSDK.pay(activity, new PayInfo("60 gems", 600, "cp-0"), new PayResult());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        loginSingle("payer");
        // The role set beforehand travels with the order. The server stores the amount as 600, not
        // 6.00.
        TalleRelSDK.setRoleInfo(new RoleInfo("r1", "Hero", "s1"));
        // An order the server has not marked paid ends in onPayFailed, so orderId stays null.
        assertNull(pay("cp-1").orderId);
        assertEquals("r1", server.orders().get(0).get("roleId"));
        assertEquals("600", server.orders().get(0).get("amount"));

        // An order marked paid in advance succeeds, and the listener receives the server's own id
        // for that second order.
        server.markPaid("cp-2");
        String orderId = pay("cp-2").orderId;
        assertEquals(server.orders().get(1).get("orderId"), orderId);
    }

    @Test
    public void exitAsksThenSendsTheExitRoleDismissesTheFloatViewAndEndsTheProcess() throws Exception {
        loginSingle("leaver");
        TalleRelSDK.showFloatView(activity);
        TalleRelSDK.exit(activity, new RoleInfo("r2", "Hero", "s1"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog);
        // The negative button closes the confirm dialog and leaves the process running.
        confirm.findViewById(R.id.dialog_negative).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // With no role, confirming kills the process, reports no role and removes the float view.
        TalleRelSDK.exit(activity, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(server.roles().isEmpty());
        assertFalse(FloatViewHelper.isShowing(activity));

        // Cleared so that the next wasKilled check only reflects the following exit.
        ShadowProcess.clearKilledProcesses();
        // With a role, confirming reports it with type TYPE_EXIT_GAME and then kills the process.
        // await covers the network call.
        TalleRelSDK.exit(activity, new RoleInfo("r2", "Hero", "s1"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        await(() -> server.roles().size() == 1);
        assertEquals(String.valueOf(RoleInfo.TYPE_EXIT_GAME), server.roles().get(0).get("type"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void floatViewShowsOnceWhileLoggedIn() throws Exception {
        // While logged out, showFloatView shows nothing.
        UserManager.clearUser();
        TalleRelSDK.showFloatView(activity);
        assertFalse(FloatViewHelper.isShowing(activity));

        loginSingle("floater");
        TalleRelSDK.showFloatView(activity);
        TalleRelSDK.showFloatView(activity);
        assertTrue(FloatViewHelper.isShowing(activity));
        // isShowing finds the float view by its tag. Once the tag is removed it reports false,
        // which shows the second call added no other view.
        TextView floatView = activity.findViewById(android.R.id.content).findViewWithTag("tallerel_float_view");
        floatView.setTag(null);
        assertFalse("a second float view", FloatViewHelper.isShowing(activity));
        floatView.setTag("tallerel_float_view");

        // logout removes the float view.
        TalleRelSDK.setOnLogoutListener(() -> { });
        TalleRelSDK.logout();
        assertFalse(FloatViewHelper.isShowing(activity));
    }
}
