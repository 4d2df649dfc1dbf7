/*
 * Checks a device's H5 page package and shows the local copy in an H5BridgeManager's WebView.
 * checkH5plug hands the work to H5BasePlugManager. When a path arrives, it becomes a file URL
 * ending in /index.html that is either loaded or replaced by a reload of the current page. A
 * loading dialog appears on onStart only while the static showLoadingDialog flag is true, and it
 * is hidden on finish or failure. Failures also show a toast. A newer version triggers a confirm
 * dialog whose confirm button starts the download. The class is a singleton whose dialog fields
 * are shared across calls.
 */
package com.calsalio.h5.sdk.biz;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.bean.JsDeviceVersionBean;
import com.calsalio.h5.sdk.callback.IH5PlugCallBack;
import com.calsalio.h5.sdk.manager.H5BridgeManager;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

import java.io.File;

public class H5UrlPathManager {

    public static final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5UrlPathManager.class.getSimpleName();

    private CommonDialog commonDialog;
    /**
     * 加载页面
     */
    private BaseDialog mCustomDialog;

    private CommonProgressDialog commonLoadingDialog;

    //是否显示下载H5插件界面的dialog
    public static boolean showLoadingDialog = true;

    private static H5UrlPathManager instance = null;

    /**
     * Creates the shared instance when the field is null on entry; otherwise the stored object is
     * returned.
     */
    public static H5UrlPathManager getInstance() {
        if (instance == null) {
            synchronized (H5UrlPathManager.class) {
                instance = new H5UrlPathManager();
            }
        }
        return instance;
    }

    /**
     * 检测设备中是否有最新的页面
     *
     * @param mContext
     * @param deviceBean
     */
    public void checkH5plug(final Context mContext, final DeviceBean deviceBean, final H5BridgeManager h5BridgeManager) {

        H5BasePlugManager.getInstance().checkH5plug(mContext, deviceBean, new IH5PlugCallBack() {
                    @Override
                    public void hasNewH5Plug(JsDeviceVersionBean jsDeviceVersionBean) {
                        Logc.d(TAG + " hasNewH5Plug", "hasNewH5Plug");
                        showUpdateDialog(mContext, jsDeviceVersionBean);
                    }

                    @Override
                    public void onH5PlugPath(String pathUrl) {
                        // This callback does not hide the loading dialog; that is left to onFinish
                        // and onH5PlugGetFailed.
                        Logc.d(TAG + " onH5PlugPath", pathUrl);
                        if (!TextUtils.isEmpty(pathUrl)) {
                            String url = Uri.fromFile(new File(pathUrl)).toString();
                            if (!TextUtils.isEmpty(url)) {
                                if (!url.contains("/index.html")) {
                                    url = url + "/index.html";
                                }
                                // canBack is true only when a WebView exists and has history. In
                                // that case the current page is reloaded and the new URL is not
                                // loaded.
                                boolean canBack = h5BridgeManager.getWebView() != null && h5BridgeManager.getWebView().canGoBack();
                                if (!canBack) {
                                    h5BridgeManager.loadUrl(url, true);
                                } else {
                                    h5BridgeManager.getWebView().reload();
                                }
                            }
                        }
                    }

                    @Override
                    public void onH5PlugGetFailed(int code, String errMsg) {
                        Logc.d(TAG + " onH5PlugGetFailed", code + errMsg);
                        // Only a generic localized toast is shown; the code and message go to the
                        // log alone.
                        hideLoadingDialog();
                        CommonToast.showToast(mContext, mContext.getString(R.string.common_h5_get_page_failed));
                    }

                    @Override
                    public void onStart() {
                        Logc.d(TAG + "  onStart");

                        if (!showLoadingDialog) {
                            return;
                        }

                        String tipMsg = mContext.getString(R.string.common_h5_loading_device_page);

                        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
                            // The custom loader branch casts mContext, so the caller must pass an
                            // Activity here.
                            mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getCusLoadingDialog().showLoading((Activity) mContext, tipMsg);
                        } else {
                            if (commonLoadingDialog == null) {
                                commonLoadingDialog = new CommonProgressDialog(mContext);
                                commonLoadingDialog.setCancelable(true);
                                commonLoadingDialog.show(tipMsg);
                            }
                        }
                    }

                    @Override
                    public void onProgess(int progess) {
                        Logc.d(TAG + "  onProgess", "" + progess);
                    }

                    @Override
                    public void onFinish() {
                        Logc.d(TAG + "  omFinish");
                        hideLoadingDialog();
                    }
                }
        );
    }

    /**
     * Builds the message like the other manager. Touching outside the dialog does not dismiss it,
     * so the choice is made with its buttons.
     */
    private void showUpdateDialog(final Context mContext, final JsDeviceVersionBean jsDeviceVersionBean) {
        commonDialog = new CommonDialog(mContext);
        commonDialog.setTitle(mContext.getString(R.string.common_h5_has_new_version_title));
        String message;
        if (TextUtils.isEmpty(jsDeviceVersionBean.getReleaseNote())) {
            message = mContext.getString(R.string.common_h5_has_new_version_message);
        } else {
            message = mContext.getString(R.string.common_h5_has_new_version_message) + "\n" + jsDeviceVersionBean.getReleaseNote();
        }
        commonDialog.setMessage(message);

        commonDialog.setConfirmText(mContext.getString(R.string.common_h5_has_new_version_update));

        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
            }

            @Override
            public void onConfirmClick(String... strings) {

                H5BasePlugManager.getInstance().downLoadNewH5plug(mContext, jsDeviceVersionBean);
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
            }
        });
        commonDialog.show();
    }

    /**
     * Builds the same title, message and confirm flow as showUpdateDialog, and confirming starts
     * the download of the given version.
     */
    private void showGetUrlFailedDialog(final Context mContext, final JsDeviceVersionBean
            jsDeviceVersionBean) {
        commonDialog = new CommonDialog(mContext);
        commonDialog.setTitle(mContext.getString(R.string.common_h5_has_new_version_title));
        String message;
        if (TextUtils.isEmpty(jsDeviceVersionBean.getReleaseNote())) {
            message = mContext.getString(R.string.common_h5_has_new_version_message);
        } else {
            message = mContext.getString(R.string.common_h5_has_new_version_message) + "\n" + jsDeviceVersionBean.getReleaseNote();
        }
        commonDialog.setMessage(message);

        commonDialog.setConfirmText(mContext.getString(R.string.common_h5_has_new_version_update));

        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
            }

            @Override
            public void onConfirmClick(String... strings) {
                H5BasePlugManager.getInstance().downLoadNewH5plug(mContext, jsDeviceVersionBean);
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
            }
        });
        commonDialog.show();
    }

    /**
     * Unlike the other manager, commonLoadingDialog is cleared only while it is showing. A created
     * dialog that is no longer showing keeps its reference, and onStart builds a new one only
     * while the field is null.
     */
    public void hideLoadingDialog() {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
        } else {
            if (commonLoadingDialog != null && commonLoadingDialog.isShowing()) {
                commonLoadingDialog.dismiss();
                commonLoadingDialog = null;
            }
        }
    }

}
