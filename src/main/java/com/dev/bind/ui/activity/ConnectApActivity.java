/*
 * Shows the phone's current WiFi SSID next to the device AP SSID taken from the product's
 * ModuleBean, and closes itself once the phone joins that AP. Tapping the connect button calls
 * onConnAp, which opens the system WiFi settings and records that the user went there. On the
 * first onResume a WiFiSsidSDK is created and a change listener registered; later resumes first
 * compare the current connection with the target and close at once on a match. onPause releases
 * the SDK, and backing out asks for confirmation before returning to the WiFi instruction screen.
 */
package com.dev.bind.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dev.bind.ui.R;
import com.dev.bind.ui.base.BaseBindActivity;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.bind.sdk.WiFiSsidSDK;
import com.calsalio.bind.sdk.callback.OnWiFiStateListener;
import com.calsalio.bind.util.WifiUtil;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.bean.WiFiBean;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

/**
 * 描述  连接ap直接配置
 */
public class ConnectApActivity extends BaseBindActivity {

    private boolean connWrongWiFi;
    /**
     * Set only in onConnAp, so a network that differs from the AP triggers the wrong-WiFi tip only
     * after the user has visited the settings screen, not for the network the phone was already
     * on.
     */
    private boolean recordAlreadyConnAp;
    private WiFiSsidSDK wiFiSsidSDK;
    private TextView cur_wifi;
    private TextView target_ap;
    /**
     * SSID of the device AP; stays null when productBean is null, its data is not a ModuleBean, or
     * the ModuleBean has no AP WiFi, and that null changes how the listener in
     * registerGetConnectionInfo treats every SSID.
     */
    private String apDevName;

    /**
     * 返回当前activity布局文件ID
     *
     * @return 布局文件
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_ap;
    }

    /**
     * activity初始化方法写在这里
     */

    @Override
    protected void initUI() {
        setTopTitle(getString(R.string.conn_ap_title));
        cur_wifi = findViewById(R.id.cur_wifi);
        target_ap = findViewById(R.id.target_ap);
        // Initial label read once through WifiUtil; the WiFi listener rewrites it with each valid
        // SSID it reports.
        cur_wifi.setText(getString(R.string.cureent_wifi) + WifiUtil.getSSid(this));
        if(productBean != null){
            Object objectData = productBean.getData();
            if(objectData != null && objectData instanceof ModuleBean){
                ModuleBean moduleBean = (ModuleBean) objectData;
                WiFiBean apBean = moduleBean.getApWiFi();
                if(apBean != null){
                    apDevName = apBean.getSsid();
                    target_ap.setText(apDevName);
                }
            }
        }
        setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back, and the title's left button, both land here: nothing closes until the user
        // confirms in the dialog.
        CommonDialog commonDialog = showDlg(getString(R.string.sure_exit), new BaseAbstractDialog.CommonDialogCallBack() {

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onConfirmClick(String... strings) {
                // On confirm, any open ScanAndBindActivity is finished, InstructionActivity is
                // opened in WiFi mode (goWithWiFi sets type 0) with the same product, and this
                // screen closes.
                ActivityManager.getInstance().finishActivity(ScanAndBindActivity.class);
                InstructionActivity.goWithWiFi(ConnectApActivity.this,productBean);
                closeActivity();
            }
        });
        commonDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume finds no SDK, so it creates one and registers the listener; later
        // resumes, such as returning from WiFi settings, check the live connection first and close
        // immediately on a case-insensitive SSID match, skipping re-registration.
        if(wiFiSsidSDK != null){
            WiFiBean wiFiBean = wiFiSsidSDK.getConnectionInfo();
            if(wiFiBean !=null && apDevName != null && apDevName.equalsIgnoreCase(wiFiBean.getSsid())){
                onApConnected();
                return;
            }
        }else{
            wiFiSsidSDK = new WiFiSsidSDK(this);
        }
        // Registration is needed on every resume that does not close the screen, because onPause
        // releases the SDK each time.
        registerGetConnectionInfo();
    }

    /**
     * 监听当前连接的WiFi变化
     */
    private void registerGetConnectionInfo() {
        wiFiSsidSDK.getWiFiInfo(new OnWiFiStateListener() {

            @Override
            public void onWiFiChange(WiFiBean wiFiBean) {
                if (wiFiBean == null) {
                    return;
                }
                // Empty SSIDs and SSIDs containing "unknown" are ignored entirely, so the label is
                // not overwritten with them and they never count as a match or a mismatch.
                if (TextUtils.isEmpty(wiFiBean.getSsid()) || wiFiBean.getSsid().contains("unknown")) {
                    return;
                }
                cur_wifi.setText(getString(R.string.cureent_wifi) + wiFiBean.getSsid());
                // With apDevName null this condition is false, so the else branch runs and any
                // valid SSID closes the screen; otherwise only a case-insensitive match with the
                // AP name closes it.
                if (apDevName != null && !apDevName.equalsIgnoreCase(wiFiBean.getSsid())) {
                    if (recordAlreadyConnAp) {
                        tips(getString(R.string.conn_wrong_wifi));
                        connWrongWiFi = true;
                    }
                } else {
                    onApConnected();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(wiFiSsidSDK != null){
            // Released on each pause but set to null only when finishing, so a plain pause-resume
            // cycle reuses the same object and takes the connection-check path in onResume.
            wiFiSsidSDK.release();
            if(isFinishing()){
                wiFiSsidSDK = null;
            }
        }
    }

    /**
     * activity销毁方法写在这里
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

    }

    //ap连接
    public void onConnAp(View view) {
        gotoWiFiSetting();
        // The flag is set after the settings screen is launched, so it is in place before any WiFi
        // changes come back through the listener.
        recordAlreadyConnAp = true;
    }


    /**
     * post ap connected
     */
    private void onApConnected() {
       // Called from both the resume check and the listener once the AP is joined; closing the
       // screen is the only action taken on success.
       closeActivity();
        connWrongWiFi = false;
    }
}
