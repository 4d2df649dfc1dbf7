/*
 * Shown after a device scan or bind fails, with a title chosen by how it was opened and a help
 * page loaded into a WebView. The static starters scanFailed and bindFailed set the shared
 * failedType, clear the bean's data, launch this screen and finish the caller; initUI then reads
 * failedType. initUI also starts the log upload service, and initData fetches the help page base
 * URL asynchronously and looks up the module's interceptor. onRetry uses that interceptor and the
 * product's module and bind type to reopen either the instruction screen or the WiFi input screen.
 */
package com.dev.bind.ui.activity;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dev.bind.ui.R;
import com.dev.bind.ui.base.BaseBindActivity;
import com.dev.bind.ui.util.InterceptorUtil;
import com.dev.bind.ui.util.WebViewUtil;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.bind.api.http.BindHttpApi;
import com.calsalio.bind.bean.ParamValueBean;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.util.LogcIntentService;
import com.calsalio.bind.util.MacAndImeiUtil;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.module.util.Logc;
import com.calsalio.module.util.ModuleCode;

import rx.functions.Action1;

/**
 * 描述：扫描设备和连接设备失败页面
 */
public class FailedActivity extends BaseBindActivity {
    /**
     * Static, so it is written by the static starters before the activity exists and read later in
     * initUI: 0 gives the scan-failed title and any other value the bind-failed title.
     */
    private static int failedType = 0;
    private WebView webview;
    private IWiFiInputActivityInterceptor interceptor = null;

    public static void scanFailed(BaseBindActivity baseActivity, DevProductBean bean){
        failedType = 0;
        // The product's data is cleared before it is passed on, so any module or AP data from the
        // failed attempt does not reach this screen or a retry.
        bean.setData(null);
        baseActivity.startActivityByDevProBean(FailedActivity.class,bean);
        baseActivity.finish();
    }
    public static void bindFailed(BaseBindActivity baseActivity,DevProductBean bean){
        failedType = 1;
        bean.setData(null);
        baseActivity.startActivityByDevProBean(FailedActivity.class,bean);
        baseActivity.finish();
    }


    /**
     * 返回当前activity布局文件ID
     *
     * @return 布局文件
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_failed;
    }


    /**
     * activity初始化方法写在这里
     */
    @Override
    protected void initUI() {
        // The back button is hidden and given an empty listener, so tapping its area does nothing;
        // leaving goes through onCancle or onRetry.
        hideLeft();
        setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //不要做任何动作
            }
        });

        if(failedType == 0){
            setTopTitle(getString(R.string.scan_failed_titile));
        }else {
            setTopTitle(getString(R.string.devbind_failed_titile));
        }
        initWebView();

        //提交log
        LogcIntentService.startService(AppDelegate.getAppContext());
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        getWebViewUrl();
        if(productBean != null){
            // The interceptor is looked up by module id only when a product is present; with no
            // product it stays null and onRetry treats the device as non-BLE unless the module or
            // bind type says otherwise.
            interceptor = InterceptorUtil.getInterceptor(productBean.getModuleId());
            System.err.println("##uu.tortanex failed##"+productBean.toLog());
        }
    }

    /**
     * Returns the AssetManager through getResources() instead of the inherited lookup.
     */
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    public void onCancle(View view)
    {
        closeActivity();
    }

    public void onRetry(View view)
    {
        // isBle becomes true only when the interceptor supplies guide args that do not need the
        // WiFi input view; a missing interceptor or missing args leave it false.
        boolean isBle = false;
        if(interceptor != null){
            DevGuideArgsBean devGuideArgsBean = interceptor.getArgs();
            if(devGuideArgsBean != null){
                isBle = !devGuideArgsBean.isNeedWiFiInputView();
            }
        }
        if(productBean != null){
            int moduleId = productBean.getModuleId();
            // A BLE module, a MAC or IMEI bind type, or an interceptor that skips WiFi input sends
            // the retry to InstructionActivity; every other product goes back to WiFiInfoActivity.
            // InstructionActivity.type is not set here, so that screen runs with whatever value
            // the last go... call left.
            if(ModuleCode.ModuleId.isBleModule(moduleId) || MacAndImeiUtil.isBindTypeMacOrIMEI(productBean.getBindType()) || isBle){
                startActivityByDevProBean(InstructionActivity.class,productBean);
            }else{
                startActivityByDevProBean(WiFiInfoActivity.class,productBean);
            }
        }
        // This screen closes after retry even when productBean is null and no new screen was
        // started.
        closeActivity();
    }

    private void initWebView(){
        webview = (WebView) findViewById(R.id.failed_webview);
        WebViewUtil.initWebView(this,webview);
    }

    private String getUrl(String url,DevProductBean devProductBean){
        String rl = "";
        //是否已http开头
        if (url.startsWith("https")) {
            rl = url+getParam(devProductBean);
        } else if(url.startsWith("http")){
            rl = url+getParam(devProductBean);
        }else{
            rl =  "http://"+url+getParam(devProductBean);
        }
        Logc.i("## WebHtmlUrl="+rl);
        return rl;
    }
    /**
     * With a product the query reads "?productId=<id>&appId=<APPID>"; with a null product it is
     * empty, so the URL is loaded with no query at all.
     */
    private String getParam(DevProductBean devProductBean){
        if(devProductBean == null){
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("?");
        sb.append("productId=").append(devProductBean.getProductId());
        sb.append("&");
        sb.append("appId=").append(AppConstant.APPID);
        return sb.toString();
    }

    private void getWebViewUrl(){
        // The base URL is read from the server value keyed "html5"; errors are swallowed, and a
        // null result, non-zero code, null data or empty value all leave the WebView blank.
        BindHttpApi.getInstance().getValueForKey("html5").subscribe(new Action1<ApiResult<ParamValueBean>>() {
            @Override
            public void call(ApiResult<ParamValueBean> result) {
                if(result == null){
                    return;
                }
                if(result.getCode() != 0){
                    return;
                }
                ParamValueBean data=result.getData();
                if(data == null){
                    return;
                }
                if(!TextUtils.isEmpty(data.getValue())){
                    // The fixed page path is appended to the server value before getUrl adds the
                    // scheme and query.
                    String url = data.getValue()+ "/wifiSetting/tortanex-open-app/page/bindDevice/addDeviceError.html";
                    String rl=getUrl(url,productBean);
                    if(!TextUtils.isEmpty(rl)){
                        webview.loadUrl(rl);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

}
