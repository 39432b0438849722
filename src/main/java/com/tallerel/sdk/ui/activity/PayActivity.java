/*
 * Payment screen that shows the product and the amount, formatted from fen (1234 shows as 12.34),
 * and places the order on a worker thread when the button is pressed. The outcome is passed to
 * AppContext's OnPayListener on the UI thread, and the screen always closes afterwards, even when
 * no listener is set.
 */
package com.tallerel.sdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tallerel.sdk.R;
import com.tallerel.sdk.api.OnPayListener;
import com.tallerel.sdk.api.PayInfo;
import com.tallerel.sdk.common.core.AppContext;
import com.tallerel.sdk.common.core.TaskRunner;
import com.tallerel.sdk.common.device.DeviceInfo;
import com.tallerel.sdk.common.user.UserManager;
import com.tallerel.sdk.net.http.task.OrderTask;

/**
 * 支付页：显示商品和金额，下单后把结果交给OnPayListener
 */
public class PayActivity extends Activity {
    /**
     * Static flag, true from onCreate until onDestroy.
     */
    public static boolean isOpen;

    private PayInfo payInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpen = true;
        setContentView(R.layout.activity_pay);
        // Read without a null check, so the starting intent must carry a payinfo extra.
        payInfo = (PayInfo) getIntent().getSerializableExtra("payinfo");
        ((TextView) findViewById(R.id.pay_product)).setText(payInfo.getProductName());
        ((TextView) findViewById(R.id.pay_amount)).setText(DeviceInfo.formatFen(payInfo.getAmount()));
        findViewById(R.id.pay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button keeps a second tap from placing another order; it is never
                // re-enabled because the screen finishes after the result.
                v.setEnabled(false);
                pay();
            }
        });
    }

    private void pay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final OrderTask orderTask = new OrderTask().request(UserManager.getToken(), payInfo, AppContext.getRoleInfo());
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OnPayListener listener = AppContext.getOnPayListener();
                        if (listener != null) {
                            // Success and paid gives onPaySuccess with the order id; success but
                            // unpaid gives onPayFailed with the pay_unpaid text; a failed request
                            // gives onPayFailed with the task's message.
                            if (orderTask.isSuccess() && orderTask.isPaid()) {
                                listener.onPaySuccess(orderTask.getOrderId());
                            } else {
                                listener.onPayFailed(orderTask.isSuccess() ? getString(R.string.pay_unpaid) : orderTask.getMessage());
                            }
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isOpen = false;
    }
}
