/*
 * Lets the user identify a device by MAC or IMEI, either by scanning a QR code or by typing the
 * value, with two views over one layout. The QR scan view is shown first; its input click swaps in
 * the manual input view and changes the title. processBackPress reverses that swap and, from the
 * scan view, closes the screen, asking the system back key to be pressed twice. The activity's
 * resume, pause and destroy calls are forwarded to the QR scan view.
 */
package com.dev.bind.ui.activity;

import android.Manifest;
import android.os.Build;

import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.macimei.MacAndImeiView;
import com.dev.bind.ui.activity.macimei.QrCodeScanView;
import com.dev.bind.ui.base.BaseBindActivity;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.permissions.RxPermissions;

/**
 * 描述：通过mac或imei方式扫描设备
 */
public class MacAndImeiActivity extends BaseBindActivity {
    private MacAndImeiView macAndImeiView;
    private QrCodeScanView qrCodeScanView;
    /**
     * Time of the last back press that only showed the exit tip; starting at 0 makes the first
     * system back press always show it.
     */
    private long lastPressBack = 0;

    /**
     * 返回当前activity布局文件ID
     *
     * @return 布局文件
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_mac_and_imei;
    }

    /**
     * activity初始化方法写在这里
     */

    @Override
    protected void initUI() {
        setTopTitle(getResources().getString(R.string.dev_qrcode_scan_name));

        macAndImeiView = new MacAndImeiView(this, productBean);
        qrCodeScanView = new QrCodeScanView(this, productBean);
        // Switching to manual input hides the scan view, so processBackPress later sees isHide()
        // true and swaps back instead of closing.
        qrCodeScanView.setOnInputClickListener(v -> {
            setTopTitle(getResources().getString(R.string.dev_bind_ap_scan_title));
            qrCodeScanView.hide();
            macAndImeiView.show();
        });

        // On API 23+ scanning is started here only after camera permission is granted; onResume
        // also starts it on every resume whatever the permission.
        if (Build.VERSION.SDK_INT >= 23) {
            RxPermissions.getInstance(AppDelegate.getAppContext()).request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
                if (aBoolean) {
                    qrCodeScanView.onResume();
                }
            });
        } else {
            qrCodeScanView.onResume();
        }

        setLeftClick(v -> {
            processBackPress(false);
        });
    }

    /**
     * isExit is true only for the system back key; the title's left button passes false and closes
     * at once from the scan view.
     */
    private void processBackPress(boolean isExit){
        if(qrCodeScanView.isHide()){
            setTopTitle(getResources().getString(R.string.dev_qrcode_scan_name));
            macAndImeiView.hide();
            qrCodeScanView.show();
        }else{
            if(isExit){
               long s = System.currentTimeMillis();
               // A second press within 1500 ms closes the screen; for example presses at 10000 and
               // 11000 ms differ by 1000, so the second one closes, while a gap of 2000 ms shows
               // the tip again.
               if((s - lastPressBack) > 1500l){
                   tips("再按一次退出扫码");
                   lastPressBack = s;
                   return;
               }
            }
            closeActivity();
        }
    }

    @Override
    public void onBackPressed() {
        processBackPress(true);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        qrCodeScanView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        qrCodeScanView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrCodeScanView.onPause();
    }
}
