/*
 * Collects a device identifier typed by the user and returns it through a Callback given to
 * startGetSnActivity. The bind button passes trimmed text of 1 to 32 characters to onSuccess and
 * closes the screen, while the back arrow closes it and reports onFail. The callback is kept in a
 * static field, so only the most recent caller receives a result.
 */
package com.meltezo.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.meltezo.common.R;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.log.Logc;

/**
 * 手动绑定页面 输入设备识别码
 */
public class InputSNActivity extends ClinkBaseBindActivity {
    private static final String TAG = InputSNActivity.class.getSimpleName();

    private EditText SNText;
    private Button bindBtn;
    /**
     * Static and shared by every instance: each start replaces it, and it is not cleared after
     * use.
     */
    private static Callback callback;

    public static void startGetSnActivity(Context context, Callback callback) {
        InputSNActivity.callback = callback;
        Intent intent = new Intent(context, InputSNActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            Logc.w(context + " is not instance of activity, adds FLAG_ACTIVITY_NEW_TASK");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.clinkcommon_activity_input_sn;
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    protected void initUI() {
        // The screen closes first and the failure is reported afterwards.
        setLeftClick(v->{
            closeActivity();
            if (callback != null) {
                callback.onFail("Back pressed.");
            }
        });

        ScreenUtils.initStatusBarColorTransparent(this);

        tophead.setTitle("手动输入");

        SNText = findViewById(R.id.SNTEXT);
        bindBtn = findViewById(R.id.bindBtn);

        bindBtn.setOnClickListener(v -> {
            String address = SNText.getText().toString().trim();
            Log.d(TAG,"🦄点击开始");
            // The length is checked after trimming, so blank input is rejected, 8 characters pass
            // and 33 are rejected with a centered toast.
            if (address.length() <= 0 || address.length() > 32) {
                Log.d(TAG,"🦄非8位标识符");
                Toast toast = Toast.makeText(InputSNActivity.this, "请核准标识符位数", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            Log.d(TAG,"🦄标识符" + address);
            // The caller receives the identifier before the screen finishes.
            if (callback != null) {
                callback.onSuccess(address);
            }
            finish();
            Log.d(TAG,"🦄点击结束");
        });
    }

    @Override
    protected void initData() {

    }

    public interface Callback {
        void onSuccess(String address);
        void onFail(String reason);
    }
}
