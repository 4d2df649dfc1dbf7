/*
 * Connects calls from an H5 page to native UI and to a host-supplied IH5ArchieveInterface.
 * setContent supplies the Activity, used for toasts, dialogs, color resources and px-to-dp
 * conversion, and the HetH5CustomTitle that the navigation-bar methods change;
 * setIH5ArchieveInterface supplies the receiver of device data, lifecycle events and photo, video
 * and file requests. Both setters should run before the page calls in: forwarded calls are dropped
 * while the interface is null, title methods do nothing without a title, and the height getters
 * return 0. Heights are reported in dp, and dialog answers go back as small JSON strings.
 */
package com.calsalio.h5.sdk.biz;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.callback.IH5ArchieveInterface;
import com.calsalio.h5.sdk.callback.IH5BridgeInterface;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.IH5UiCallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.utils.H5Util;
import com.calsalio.h5.sdk.widget.HetH5CommonDialog;
import com.calsalio.h5.sdk.widget.HetH5CustomTitle;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonToast;

/************************************
 *
 * H5与原生交互的桥接实现
 *
 * **********************************
 */

public class H5BridgeInterfaceArchieve implements IH5BridgeInterface {


    /**
     * Set only by setContent; h5GetDataFromNative also uses it as a bridge target when it
     * implements IH5BridgeInterface.
     */
    private Activity activity;
    /**
     * Every method that touches it checks for null first, so the page may run without a title
     * view.
     */
    private HetH5CustomTitle mCustomTitle;

    /**
     * Receives forwarded calls; each forwarding method checks it for null and otherwise drops the
     * call, leaving the passed callback uncalled.
     */
    private IH5ArchieveInterface ih5ArchieveInterface;

    /**
     * 设置界面上下文
     *
     * @param activty
     */
    public void setContent(Activity activty, HetH5CustomTitle customTitle) {
        // Either argument may be null; the methods that use the title check it, while toasts and
        // dialogs pass the activity on as it is.
        this.activity = activty;
        this.mCustomTitle = customTitle;
    }

    /**
     * 设置窗口接口
     *
     * @param ih5Arch
     */
    public void setIH5ArchieveInterface(IH5ArchieveInterface ih5Arch) {
        this.ih5ArchieveInterface = ih5Arch;
    }

    /**
     * 窗口显示
     */
    @Override
    public void onWebViewShow() {
        // Lifecycle events from the page, here and in onWebViewCreate, are passed on only when the
        // archive interface is set.
        if (this.ih5ArchieveInterface != null) {
            this.ih5ArchieveInterface.onWebViewShow();
        }
    }

    /**
     * 将H5的数据发送给设备
     */
    @Override
    public void send(String data, IMethodCallBack methodCallBack) {
        if (ih5ArchieveInterface != null) {
            ih5ArchieveInterface.sendData(data, methodCallBack);
        }
    }

    /**
     * 获取主控数据，此实现不提供
     *
     * @return null
     */
    @Override
    public String getModeJson() {

        return null;
    }

    /**
     * 窗口创建
     */
    @Override
    public void onWebViewCreate() {
        if (this.ih5ArchieveInterface != null) {

            this.ih5ArchieveInterface.onWebViewCreate();
        }
    }

    /**
     * h5加载失败回调
     *
     * @param errId  错误码
     * @param errMsg 错误描述
     */
    @Override
    public void onLoadH5Failed(int errId, String errMsg) {

    }

    /*************************开放性接口********************************************/
    @Override
    public void tips(String str) {
        // Both tips and showToast show the text with CommonToast on the stored activity.
        CommonToast.showToast(activity, str);
    }

    @Override
    public void setTitle(String title) {
        if (this.mCustomTitle != null) {
            this.mCustomTitle.setTitle(title);
        }
    }

    @Override
    public void h5SendDataToNative(int deviceId, String methodName, String jsonData, IH5CallBack ih5CallBack) {

        // Device id, method name, JSON and callback pass through unchanged; the archive interface
        // decides whether to answer.
        if (ih5ArchieveInterface != null) {
            ih5ArchieveInterface.h5SendDataToNative(deviceId, methodName, jsonData, ih5CallBack);
        }
    }

    @Override
    public void h5GetDataFromNative(int deviceId, String methodName, IH5CallBack ih5CallBack) {

        // Routed to the activity rather than to ih5ArchieveInterface, and only when the activity
        // implements IH5BridgeInterface; otherwise the callback is never called.
        if (activity instanceof IH5BridgeInterface) {
            ((IH5BridgeInterface) activity).h5GetDataFromNative(deviceId, methodName, ih5CallBack);
        }
    }

    /**
     * 加载H5后当前页面显示toast信息
     *
     * @param message
     */
    @Override
    public void showToast(String message, String type, String image, String duration, String isMask, IH5UiCallBack ih5UiCallBack) {
        CommonToast.showToast(activity, message);
    }

    /**
     * 加载H5后当前页面隐藏toast信息
     */
    @Override
    public void hideToast() {

    }

    /**
     * 加载H5后当前页面显示Dialog信息
     */
    @Override
    public void showAlertView(String title, String contentText, String showCancel, String cancleText, String cancleTextColor, String conmfirmText, String confirmTextColor,
                              final IH5UiCallBack ih5UiCallBackd) {
        // A non-empty title gives the TitleWithMes layout, a null or empty one OnlyMes; empty
        // texts and colors below keep the dialog's own defaults.
        HetH5CommonDialog hetH5CommonDialog = new HetH5CommonDialog(activity);
        if (!TextUtils.isEmpty(title)) {
            hetH5CommonDialog.setDialogType(HetH5CommonDialog.DialogType.TitleWithMes);
            hetH5CommonDialog.setTitle(title);
        } else {
            //隐藏头部
            hetH5CommonDialog.setDialogType(HetH5CommonDialog.DialogType.OnlyMes);
        }

        if (!TextUtils.isEmpty(contentText)) {
            hetH5CommonDialog.setMessage(contentText);
        }
        // Only the exact string "false" hides the cancel button; null, "0" or "FALSE" leave it
        // shown.
        if ("false".equals(showCancel)) {
            hetH5CommonDialog.setCancleVisiable(View.GONE);
        }
        if (!TextUtils.isEmpty(cancleText)) {
            hetH5CommonDialog.setCancleText(cancleText);
        }
        if (!TextUtils.isEmpty(cancleTextColor)) {
            hetH5CommonDialog.setCancleTextColor(cancleTextColor);
        }
        if (!TextUtils.isEmpty(conmfirmText)) {
            hetH5CommonDialog.setConfirmText(conmfirmText);
        }
        if (!TextUtils.isEmpty(confirmTextColor)) {
            hetH5CommonDialog.setConfirmTextColor(confirmTextColor);
        }

        // The page gets {"data" : {"confirm" : "1"}} or {"data" : {"cancel" : "1"}} through
        // onSucess; the callback must be non-null, since neither handler checks it.
        hetH5CommonDialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {

            @Override
            public void onConfirmClick(String... value) {
                ih5UiCallBackd.onSucess("{\"data\" : {\"confirm\" : \"1\"}}");

            }

            @Override
            public void onCancelClick() {
                ih5UiCallBackd.onSucess("{\"data\" : {\"cancel\" : \"1\"}}");

            }
        });
        hetH5CommonDialog.show();
    }

    /**
     * 加载H5后当前页面显示ActionSheet信息
     */
    @Override
    public void showActionSheet(String title, String itmList, String textColor, IH5UiCallBack ih5UiCallBack) {

    }

    /**
     * 加载H5后设置当前页面导航栏标题
     *
     * @param title           标题
     * @param frontColor      前景色
     * @param backgroundColor 背景色
     */
    @Override
    public void setNavigationBarTitle(String title, String frontColor, String backgroundColor, String image, IH5UiCallBack ih5UiCallBackd) {
        // A null title hides the bar and skips all colors; an empty title shows the bar and keeps
        // its current text.
        if (mCustomTitle != null) {
            if (title == null) {
                mCustomTitle.setVisibility(View.GONE);
            } else {
                mCustomTitle.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(title)) {
                    mCustomTitle.setTitle(title);
                }
                // The color is checked in its original form, before the reorder below.
                if (!TextUtils.isEmpty(frontColor) && H5Util.isColor(frontColor)) {
                    int ftcolor;
                    // "0" selects the color6 resource instead of a parsed value.
                    if (frontColor.equals("0")) {
                        ftcolor = activity.getResources().getColor(R.color.color6);
                    } else {
                        String newColor = frontColor;
                        int len = frontColor.length();
                        // Nine characters are read as #RRGGBBAA and turned into the #AARRGGBB form
                        // Color.parseColor expects by moving the last two digits to the front:
                        // "#11223344" becomes "#44112233".
                        if (frontColor.length() == 9) {
                            String value = frontColor.substring(len - 2, len);
                            String value1 = frontColor.substring(1, len - 2);
                            newColor = "#" + value + value1;
                        }
                        ftcolor = Color.parseColor(newColor);
                    }
                    try {
                        mCustomTitle.setTitleColor(ftcolor);
                    } catch (Exception e) {
                        Logc.e("H5BridgeInterfaceArchieve", e.toString());
                    }
                }
                // Unlike the front color, only the converted string is checked; if it is no color,
                // bgcolor stays 0, which as an ARGB value is fully transparent.
                if (!TextUtils.isEmpty(backgroundColor)) {
                    int bgcolor = 0;
                    if (backgroundColor.equals("0")) {
                        bgcolor = activity.getResources().getColor(R.color.color6);
                    } else {
                        String newColor = backgroundColor;
                        String value;
                        String value1;
                        int len = backgroundColor.length();
                        if (backgroundColor.length() == 9) {
                            value = backgroundColor.substring(len - 2, len);
                            value1 = backgroundColor.substring(1, len - 2);
                            newColor = "#" + value + value1;
                        }
                        if (H5Util.isColor(newColor)) {
                            bgcolor = Color.parseColor(newColor);
                        }
                    }
                    try {
                        mCustomTitle.setBackgroundContentColor(bgcolor);
                    } catch (Exception e) {
                        Logc.e("H5BridgeInterfaceArchieve", e.toString());
                    }
                }
            }
        }
    }

    /**
     * 加载H5后设置导航栏风格
     */
    @Override
    public void setNavigationBarButton(String style, String hideRightButton, IH5UiCallBack ih5UiCallBackd) {
        if (mCustomTitle != null) {
            // Style "1" picks the black back and more icons, any other value the default ones;
            // both strings must be non-null, as equals is called on them.
            if (style.equals("1")) {
                mCustomTitle.setBarImageButtonColor(R.drawable.common_icon_arrow_back_black, R.drawable.iv_more_black);
            } else {
                mCustomTitle.setBarImageButtonColor(R.drawable.common_icon_arrow_back, R.drawable.iv_more);
            }
            if (hideRightButton.equals("1")) {
                mCustomTitle.setHideRight(1);
            } else {
                mCustomTitle.setHideRight(0);
            }
        }
    }

    /**
     * 加载H5后设置导航栏左侧按钮
     */
    @Override
    public void setNavigationBarLeftBarButtonItems(String itemList, IH5UiCallBack ih5UiCallBack) {
        if (!TextUtils.isEmpty(itemList)) {

        }
    }

    /**
     * 加载H5后设置导航栏右侧按钮
     */
    @Override
    public void setNavigationBarRightBarButtonItems(String itemList, IH5UiCallBack ih5UiCallBack) {

    }

    /**
     * 加载H5后设置当前页面导航栏菜单
     *
     * @param itmList         菜单title数组
     * @param backgroundColor 背景色
     * @param ih5UiCallBack   回调
     */
    @Override
    public void setNavigationBarMenuItem(String itmList, String backgroundColor, IH5UiCallBack ih5UiCallBack) {
    }

    @Override
    public void showShareActionSheet(String title, String describe, boolean appName, String urlPath, IH5UiCallBack ih5UiCallBack) {

    }

    @Override
    public int getStateHeight() {
        // The status height in pixels is converted to dp for the page; the getStatusBarHeight
        // value is only logged.
        if (null != activity) {
            int stateHeight = ScreenUtils.getStatusHeight(activity);
            int stateBarHeight = ScreenUtils.getStatusBarHeight(activity);
            Logc.i("======>stateHeight:" + stateHeight + "，stateBarHeight：" + stateBarHeight + ",dp=" + (int) DensityUtils.px2dp(activity, stateHeight));
            return (int) DensityUtils.px2dp(activity, stateHeight);
        }
        return 0;
    }

    @Override
    public int getTitleHeight() {
        // Height, measured height, state and minimum height are read for the log; the result uses
        // getHeight, which is 0 before the view has been laid out.
        if (mCustomTitle != null) {
            int height = mCustomTitle.getHeight();
            int measuredHeight = mCustomTitle.getMeasuredHeight();
            int measuredHeightAndState = mCustomTitle.getMeasuredHeightAndState();
            int minimumHeight = mCustomTitle.getMinimumHeight();
            Logc.i("======>height:" + height + "，measuredHeight："
                    + measuredHeight + "，measuredHeightAndState："
                    + measuredHeightAndState + "，minimumHeight："
                    + minimumHeight + ",dp=" + (int) DensityUtils.px2dp(activity, height));

            // From API 19 the status height in dp is subtracted, so a 72 dp title with a 24 dp
            // status height reports 48.
            if (Build.VERSION.SDK_INT >= 19) {
                return (int) DensityUtils.px2dp(activity, height) - getStateHeight();
            } else {
                return (int) DensityUtils.px2dp(activity, height);
            }
        }
        return 0;
    }

    /**
     * Host hook that loadPageSucess calls when the page reports a successful load.
     */
    public interface LoadPageSucessListener {
        public boolean loadPageSucess();
    }

    public LoadPageSucessListener loadPageSucessListener;

    public void setLoadPageSucessListener(LoadPageSucessListener loadPageSucessListener) {
        this.loadPageSucessListener = loadPageSucessListener;
    }

    @Override
    public void loadPageSucess() {
        // Does nothing until setLoadPageSucessListener has supplied a listener.
        if (loadPageSucessListener != null) {
            loadPageSucessListener.loadPageSucess();
        }
    }

    @Override
    public void takingPictures(String jsonStr, IH5CallBack ih5callback) {
        // This and the ID card, image, video and file requests below pass the JSON and callback to
        // the archive interface unchanged, or drop them when it is unset.
        if (null != ih5ArchieveInterface) {
            ih5ArchieveInterface.takingPictures(jsonStr, ih5callback);
        }
    }

    @Override
    public void idCardPhoto(String jsonStr, IH5CallBack ih5callback) {
        if (null != ih5ArchieveInterface) {
            ih5ArchieveInterface.idCardPhoto(jsonStr, ih5callback);
        }
    }

    @Override
    public void chooseImage(String jsonStr, IH5CallBack ih5callback) {
        if (null != ih5ArchieveInterface) {
            ih5ArchieveInterface.chooseImage(jsonStr, ih5callback);
        }
    }

    @Override
    public void chooseVideo(String jsonStr, IH5CallBack ih5callback) {
        if (null != ih5ArchieveInterface) {
            ih5ArchieveInterface.chooseVideo(jsonStr, ih5callback);
        }
    }

    @Override
    public void chooseFile(String jsonStr, IH5CallBack ih5callback) {
        if (null != ih5ArchieveInterface) {
            ih5ArchieveInterface.chooseFile(jsonStr, ih5callback);
        }
    }
}
