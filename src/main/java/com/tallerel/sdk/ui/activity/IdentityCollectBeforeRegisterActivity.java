/*
 * Collects a real name and an ID number before registration. Both values are trimmed and must be
 * non-empty. The real-name step is then marked done, and LoginActivity is opened in register mode
 * with both values as extras, which it passes on to TokenTask.
 */
package com.tallerel.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tallerel.framework.utils.ToastUtil;
import com.tallerel.sdk.R;
import com.tallerel.sdk.common.device.AuthManager;

/**
 * 注册前填写真实姓名和身份证号，完成后进入注册
 */
public class IdentityCollectBeforeRegisterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity);
        final EditText nameEdit = findViewById(R.id.identity_name);
        final EditText numberEdit = findViewById(R.id.identity_number);
        findViewById(R.id.identity_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = nameEdit.getText().toString().trim();
                String idNumber = numberEdit.getText().toString().trim();
                if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idNumber)) {
                    ToastUtil.show(R.string.input_identity);
                    return;
                }
                // The flag is set as soon as both fields are filled, before any account has been
                // registered.
                AuthManager.getInstance().setRealNameDone(true);
                Intent intent = new Intent(IdentityCollectBeforeRegisterActivity.this, LoginActivity.class);
                // LoginActivity switches to register mode only for 17; its default is 16.
                intent.putExtra("loginType", 17);
                intent.putExtra("realName", realName);
                intent.putExtra("idNumber", idNumber);
                startActivity(intent);
                // Finishing takes this screen off the back stack, so pressing back from
                // LoginActivity does not return here.
                finish();
            }
        });
    }
}
