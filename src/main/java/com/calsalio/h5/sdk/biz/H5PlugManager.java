/*
 * Checks whether a device has a newer H5 page package and publishes the result to subscribers
 * through the RxManage event bus. checkH5plug hands the work to H5BasePlugManager with a callback.
 * onStart shows a loading dialog, and onFinish, failure and a delivered path hide it. hasNewH5Plug
 * opens a confirm dialog whose confirm button starts the download. Results are posted under event
 * keys ending in the product id. The class is a lazily created singleton whose dialog fields are
 * shared by every call.
 */
package com.calsalio.h5.sdk.biz;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.bean.H5DevicePageMessBean;
import com.calsalio.h5.sdk.bean.JsDeviceVersionBean;
import com.calsalio.h5.sdk.callback.IH5PlugCallBack;
import com.calsalio.h5.sdk.utils.H5FileUtils;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

public class H5PlugManager {

    /**
     * Prefixed with the shared SDK tag so log lines from both managers can be filtered together.
     */
    public static final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5PlugManager.class.getSimpleName();

    private CommonDialog commonDialog;
    /**
     * 加载页面
     */
    private BaseDialog mCustomDialog;

    private CommonProgressDialog commonLoadingDialog;

    private boolean isComVersionCheck = false;

    public boolean isComVersionCheck() {
        return isComVersionCheck;
    }

    public void setComVersionCheck(boolean comVersionCheck) {
        isComVersionCheck = comVersionCheck;
    }

    private H5PlugManager() {
    }

    private static H5PlugManager instance = null;

    /**
     * The second null test inside the lock stops two threads that both saw null from each building
     * an instance.
     */
    public static H5PlugManager getInstance() {
        if (instance == null) {
            synchronized (H5PlugManager.class) {
                if (instance == null) {
                    instance = new H5PlugManager();
                }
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
    public void checkH5plug(final Context mContext, final DeviceBean deviceBean) {
        // The id is appended to both event keys, so a subscriber must listen on the key plus the
        // id; for example, id 123 gives a success key ending in "SUCCESS123".
        final String productId = String.valueOf(deviceBean.getProductId());
        // On an empty id a failure event carrying a localized message is posted and
        // H5BasePlugManager is never called.
        if (TextUtils.isEmpty(productId)) {
            RxManage.getInstance().post("HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED" + productId, mContext.getString(R.string.common_h5_product_null));
            return;
        }

        H5BasePlugManager.getInstance().checkH5plug(mContext, deviceBean, new IH5PlugCallBack() {
                    @Override
                    public void hasNewH5Plug(JsDeviceVersionBean jsDeviceVersionBean) {
                        Logc.d(TAG + " hasNewH5Plug", "hasNewH5Plug");
                        showUpdateDialog(mContext, jsDeviceVersionBean);
                    }

                    @Override
                    public void onH5PlugPath(String pathUrl) {
                        // The loading dialog is hidden before posting, so it is already gone when
                        // subscribers react.
                        hideLoadingDialog();
                        //利用RxManage 把数据传出
                        if(!TextUtils.isEmpty(pathUrl)){
                            H5DevicePageMessBean h5DevicePageMessBean = H5FileUtils.dealH5DevicePageMessBean(pathUrl);
                            RxManage.getInstance().post("HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS" + productId, h5DevicePageMessBean);
                        }
                    }

                    @Override
                    public void onH5PlugGetFailed(int code,String errMsg) {
                        Logc.e(TAG + " onH5PlugGetFailed", code + errMsg);
                        RxManage.getInstance().post("HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED" + productId, code+errMsg);
                        hideLoadingDialog();
                    }

                    @Override
                    public void onStart() {
                        Logc.d(TAG + "  onStart");
                        String tipMsg = mContext.getString(R.string.common_h5_loading_device_page);

                        // A registered custom loader takes precedence, and the dialog it returns
                        // is kept so hideLoadingDialog can hand it back. On this branch mContext
                        // must be an Activity or the cast throws.
                        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
                            mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getCusLoadingDialog().showLoading((Activity) mContext, tipMsg);
                        } else {
                            // A progress dialog is created only when the field is null, so
                            // repeated onStart calls do not stack dialogs.
                            if (commonLoadingDialog == null) {
                                commonLoadingDialog = new CommonProgressDialog(mContext);
                                commonLoadingDialog.setCancelable(true);
                                commonLoadingDialog.show(tipMsg);
                            }
                        }
                    }

                    @Override
                    public void onProgess(int progess) {
                        Logc.d(TAG, "" + progess);
                    }

                    @Override
                    public void onFinish() {
                        hideLoadingDialog();
                    }
                }

        );
    }

    /**
     * Picks its branch from whether a custom loader is registered at the time of the call, so it
     * should match the branch onStart took. The field is cleared even if the dialog is not
     * showing, so the next onStart builds a fresh one.
     */
    public void hideLoadingDialog() {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
        } else {
            if (commonLoadingDialog != null) {
                if (commonLoadingDialog.isShowing()) {
                    commonLoadingDialog.dismiss();
                }
                commonLoadingDialog = null;
            }
        }
    }

    /**
     * The message is the base text alone, or the base text, a newline and the release note when
     * the note is non-empty. The field is reassigned on each call, so only the latest dialog is
     * tracked.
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
        commonDialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                // Guards against a dialog that was already cleared before the callback ran.
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
            }

            @Override
            public void onConfirmClick(String... strings) {

                // The download starts first and the dialog is dismissed afterwards.
                H5BasePlugManager.getInstance().downLoadNewH5plug(mContext, jsDeviceVersionBean);
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
            }
        });
        commonDialog.show();
    }
}
