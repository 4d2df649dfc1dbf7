/*
 * Wraps an Activity with the navigation and feedback steps the device-binding screens need:
 * starting the next screen with the product serialized in a Bundle, short toasts, a loading
 * dialog, and bind success or failure reporting through BaseBindActivity. Helpers that use the
 * activity return early when it is null. showLoadingDialog and hideLoadingDialog choose between
 * the custom and the fallback dialog by the same test, so the dialog that was shown is the one
 * that gets closed.
 */
package com.dev.bind.ui.activity.index;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dev.bind.ui.activity.InstructionActivity;
import com.dev.bind.ui.activity.WiFiInfoActivity;
import com.dev.bind.ui.base.BaseBindActivity;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.util.MacAndImeiUtil;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

public class IndexView {
    protected Activity activity;

    public boolean isMacAndImei(DevProductBean bean){
        if(bean == null){
            return false;
        }
        boolean isMac = MacAndImeiUtil.isBindTypeMacOrIMEI(bean.getBindType());
        // True only when MacAndImeiUtil accepts the bind type as MAC or IMEI and the module id is
        // not 64; module 64 always yields false.
        if(bean.getModuleId() != 64 && isMac){
           return true;
        }
        return false;
    }


    public void finish(){
        // Closes the activity only when it is a BaseBindActivity; a null or other activity is left
        // open.
        if(activity instanceof BaseBindActivity){
            activity.finish();
        }
    }

    public IndexView(Activity activity){
        this.activity = activity;
    }

    public void showLoading(String text){
        showLoadingDialog(text);
    }

    public void gotoWiFiInfoActivity(DevProductBean bean, IWiFiInputActivityInterceptor interceptor){
        if(interceptor != null){
            DevGuideArgsBean bean1 = interceptor.getArgs();
            // When the module's interceptor args say no WiFi input is needed, the BLE instruction
            // screen opens instead of the WiFi page.
            if(bean1 != null && !bean1.isNeedWiFiInputView()){
                goWithBle(bean);
                return;
            }
        }
        startActivityByDevProBean(WiFiInfoActivity.class,bean);
    }

    public void goWithMacOrImei(DevProductBean deviceBean){
        // The mode is written to InstructionActivity's static field before the start call; the BLE
        // path uses 1 and the MAC/IMEI path uses 2.
        InstructionActivity.type = 2;
        startActivityByDevProBean(InstructionActivity.class,deviceBean);
    }

    public void goWithBle(DevProductBean bean){
        InstructionActivity.type = 1;
        startActivityByDevProBean(InstructionActivity.class,bean);
    }

    public void startActivityByDevProBean(Class <?> desActivity,DevProductBean deviceBean){
        if(activity == null){
            return;
        }
        Bundle bundle = new Bundle();
        // The product travels serialized under the "DevProductBean" key.
        bundle.putSerializable("DevProductBean",deviceBean);
        AppTools.startForwardActivity(activity,desActivity,bundle,false);
    }
    public void tips(final String msg){
        if(activity == null)return;
        // Posting to the UI thread lets callers on other threads show a toast.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast tt = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                tt.setText(msg);
                tt.show();
            }
        });

    }

    private BaseDialog mCustomDialog;
    private CommonProgressDialog mCommonProgressDialog;

    public void showLoadingDialog(String msg) {
        if (activity == null) {
            return;
        }
        // A globally registered custom loading dialog takes precedence; the dialog it returns is
        // kept in mCustomDialog so hideLoadingDialog can hand it back.
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {

            mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance()
                    .getCusLoadingDialog().showLoading(activity, msg);
        } else {
            // The fallback progress dialog is created once and reused; an empty message shows it
            // without text.
            if (mCommonProgressDialog == null) {
                mCommonProgressDialog = new CommonProgressDialog(activity);

            }
            if (TextUtils.isEmpty(msg)) {
                mCommonProgressDialog.show();

            } else {
                mCommonProgressDialog.show(msg);

            }

        }
    }

    public void hideLoading() {
        hideLoadingDialog();
    }


    public void hideLoadingDialog() {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog()
                    .hideLoading(mCustomDialog);
        } else {
            // Dismissal is skipped once the activity is finishing.
            if (mCommonProgressDialog != null && activity != null && !activity.isFinishing()) {
                mCommonProgressDialog.dismiss();
            }
        }
    }

    public static void bindFailed(String msg){
        BaseBindActivity.bindFailed(msg);
    }


    public void bindSucess(final DeviceBean bean){
        if(activity == null){
            return;
        }
        BaseBindActivity.bindSucess(bean,activity);
    }
}
