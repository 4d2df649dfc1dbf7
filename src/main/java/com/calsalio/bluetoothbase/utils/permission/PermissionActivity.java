/*
 * Shows dialogs until Bluetooth is on and, on API 23 and above, location services are on, then
 * reports the outcome through PermissionCheck's shared RxManage. onCreate checks the state first,
 * and each dialog's confirm button opens a system settings screen with a request code.
 * onActivityResult reads the state again and either shows the next dialog or posts
 * "bluetooth_ready" and finishes. Declining posts "bluetooth_deny" or "defy_open_gps" and
 * finishes.
 */
package com.calsalio.bluetoothbase.utils.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.bluetoothbase.R;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

/**
 * 权限检查处理Activity
 *
 */
public class PermissionActivity extends Activity {

    /**
     * These codes only tell onActivityResult which settings screen returned, so they just need to
     * differ.
     */
    private final int BLE_REQUEST_CODE = 3011;
    private final int GPS_REQUEST_CODE = 1103;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_activity);
        //不支持直接提示并结束
        if (!BleUtil.isSupportBle(this)) {
            ToastUtil.showLongToast(this, getString(R.string.common_bluetooth_not_support));
            finish();
            // finish() does not stop onCreate from running on, so without this return the
            // Bluetooth checks would still run and show dialogs.
            return;
        }
        //检查蓝牙
        if (!BleUtil.isBleEnable(this)) {
            showOpenBleDialog();
        } else {
            // With Bluetooth on, API 23 and above with isLocationOff true leads to
            // the location dialog. Every other case posts "bluetooth_ready".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BleUtil.isLocationOff(this)) {
                showOpenGpsDialog();
            } else {
                PermissionCheck.getInstance().mRxManage.post("bluetooth_ready", null);
                finish();
            }
        }
    }

    /**
     * Builds a title-only, two-button dialog from caller-supplied texts and a callback. Touching
     * outside the dialog does not close it.
     */
    private void showMsgWithTwoButtonAlertDialog(String msg, String YesOption, String cancelOption, BaseAbstractDialog.CommonDialogCallBack confirm) {
        CommonDialog dialog = new CommonDialog(PermissionActivity.this);
        dialog.setDialogType(CommonDialog.DialogType.OnlyTitle);
        dialog.setTitle(msg);
        dialog.setConfirmText(YesOption);
        dialog.setCancleText(cancelOption);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCommonDialogCallBack(confirm);
        dialog.show();
    }

    private void showOpenBleDialog() {

        // Declared final so the anonymous callback can dismiss this dialog.
        final CommonDialog commonDialog = new CommonDialog(PermissionActivity.this);
        commonDialog.setDialogType(CommonDialog.DialogType.OnlyTitle);
        commonDialog.setTitle(getResources().getString(R.string.common_bluetooth_title_open));
        commonDialog.setConfirmText(getResources().getString(R.string.common_bluetooth_yes_open));
        commonDialog.setCancleText(getResources().getString(R.string.common_bluetooth_cancel_open));
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                // Declining does not finish directly. It moves to the deny dialog, which posts
                // "bluetooth_deny".
                commonDialog.dismiss();
                showDenyDialog();
            }

            @Override
            public void onConfirmClick(String... info) {
                // The dialog is left showing. The outcome is judged in onActivityResult under
                // BLE_REQUEST_CODE by reading the Bluetooth state again.
                startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), BLE_REQUEST_CODE);
            }
        });
        commonDialog.show();
    }

    private void showOpenGpsDialog() {
        final CommonDialog commonDialog = new CommonDialog(PermissionActivity.this);
        commonDialog.setDialogType(CommonDialog.DialogType.OnlyTitle);
        commonDialog.setTitle(getResources().getString(R.string.common_gps_title_open));
        commonDialog.setConfirmText(getResources().getString(R.string.common_bluetooth_yes_open));
        commonDialog.setCancleText(getResources().getString(R.string.common_bluetooth_cancel_open));
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                // getRxManage() returns the same mRxManage as the other posts. This event carries
                // the activity as its payload, while the other events carry null.
                PermissionCheck.getInstance().getRxManage().post("defy_open_gps", PermissionActivity.this);
                commonDialog.dismiss();
                PermissionActivity.this.finish();
            }

            @Override
            public void onConfirmClick(String... info) {
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST_CODE);
            }
        });
        commonDialog.show();
    }

    private void showDenyDialog() {
        final CommonDialog commonDialog = new CommonDialog(PermissionActivity.this);
        commonDialog.setDialogType(CommonDialog.DialogType.OnlyTitle);
        commonDialog.setTitle(getResources().getString(R.string.common_bluetooth_deny_permission));
        commonDialog.setConfirmText(getResources().getString(R.string.common_bluetooth_aware));
        // With the cancel button hidden, confirm is the visible exit, and it posts
        // "bluetooth_deny" before finishing.
        commonDialog.setCancleVisiable(View.GONE);
        commonDialog.setCanceledOnTouchOutside(false);

        commonDialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                commonDialog.dismiss();
                PermissionActivity.this.finish();
            }

            @Override
            public void onConfirmClick(String... info) {
                PermissionCheck.getInstance().mRxManage.post("bluetooth_deny", null);
                commonDialog.dismiss();
                PermissionActivity.this.finish();
            }
        });
        commonDialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored, because the settings screens do not say what the user
        // changed. For example, if the user returns with Bluetooth still off, the open dialog
        // shows again. With Bluetooth on, API 23 or above and location off, the location dialog
        // shows. Otherwise "bluetooth_ready" is posted.
        if (BLE_REQUEST_CODE == requestCode) {
            if (!BleUtil.isBleEnable(this)) {
                showOpenBleDialog();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BleUtil.isLocationOff(this)) {
                showOpenGpsDialog();
            } else {
                // This path, the one under GPS_REQUEST_CODE and the ready path in onCreate post
                // "bluetooth_ready".
                PermissionCheck.getInstance().mRxManage.post("bluetooth_ready", null);
                finish();
            }
        }
        // The two request codes differ, so at most one of these blocks runs. This branch checks
        // neither the SDK level nor Bluetooth, because the location dialog is only reached after
        // those checks have passed.
        if (GPS_REQUEST_CODE == requestCode) {
            // While isLocationOff stays true, the location dialog is shown again.
            if (BleUtil.isLocationOff(this)) {
                showOpenGpsDialog();
            } else {
                PermissionCheck.getInstance().mRxManage.post("bluetooth_ready", null);
                finish();
            }
        }
    }


}
