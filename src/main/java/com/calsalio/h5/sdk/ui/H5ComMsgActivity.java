/*
 * Hosts an H5 message page on top of H5CommonBaseControlActivity, which supplies the deviceBean,
 * clazzRightClick and bridge fields used here. Callers start it through the static helper, which
 * packs the parameter bean into the launch Intent. The logic of its own is the title-bar right
 * click, which opens either a caller-chosen screen or the device detail screen, loaded by name.
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;

/**
 * <p>
 * H5公共消息推送显示界面
 * </p>
 *
 */

public class H5ComMsgActivity extends H5CommonBaseControlActivity {
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5ComMsgActivity.class.getSimpleName();

    /**
     * 启动方式
     *
     * @param context
     * @param h5PackParamBean
     */
    public static void startH5ComMsgActivity(Context context, H5PackParamBean h5PackParamBean) {
        Intent intent = new Intent(context, H5ComMsgActivity.class);
        // The extra key is the literal text, trailing equals sign and space included, so anything
        // reading the bean back must use the identical string.
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", h5PackParamBean);
        // NEW_TASK lets a non-Activity context, such as the application context, start this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void initControlData() {


    }

    @Override
    protected void send(String data, IMethodCallBack iMethodCallBack) {


    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 右边点击会执行此方法
     */
    @Override
    public void onRightClick() {
//      设备详解界面的包名路径  com.calsalio.device.ui
        if (clazzRightClick != null) {
            Intent intent = new Intent(this, clazzRightClick);
            // The target screen receives the device under the key DeviceBean.
            intent.putExtra("DeviceBean", deviceBean);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logc.e(TAG, e);
            }

        } else {
            try {
                // Without a caller-set class, the detail screen is resolved by name at run time,
                // so a build lacking that class only logs the ClassNotFoundException.
                Intent intent = new Intent(this, Class.forName("com.calsalio.device.ui.DeviceDetailActivity"));
                intent.putExtra("DeviceBean", deviceBean);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                Logc.e(TAG, e);
            }

        }

    }
}
