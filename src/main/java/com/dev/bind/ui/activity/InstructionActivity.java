/*
 * Guides the user through adding a device and decides which scan flow follows, in one of three
 * modes stored in the static type: 0 for WiFi, 1 for BLE, 2 for MAC or IMEI. The static go...
 * starters set type and then start this screen, and initUI reads type to show or hide the step
 * panel and to request Bluetooth early. initData picks the module's interceptor and loads a guide
 * page into the WebView. The start button, enabled only while the confirmation box is checked,
 * routes to Bluetooth enabling, the camera permission prompt, or a scan screen. Before navigating,
 * the interceptor may take over and hand back data that is stored on the shared productBean.
 */
package com.dev.bind.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.dev.bind.ui.R;
import com.dev.bind.ui.base.BaseBindActivity;
import com.dev.bind.ui.util.CustomSettings;
import com.dev.bind.ui.util.InterceptorUtil;
import com.dev.bind.ui.util.WebViewUtil;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.api.http.BindHttpApi;
import com.calsalio.bind.bean.ParamValueBean;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.module.ProductIdManager;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.module.api.interceptor.WiFiInputParamBean;
import com.calsalio.module.api.service.ProServiceApi;
import com.calsalio.module.base.ModuleFactory;
import com.calsalio.module.bean.WiFiBean;
import com.calsalio.module.util.Logc;
import com.calsalio.module.util.ModuleCode;

/**
 * 描述：用户手册
 */
public class InstructionActivity extends BaseBindActivity {

    //搜索类型,0-WiFi,1-Ble,2-Mac或imei
    public static int type = 0;
    /**
     * Request code for the system Bluetooth enable prompt; onActivityResult only reacts to this
     * code.
     */
    private final int OPEN_BLE = 190;
    /**
     * 0 means Bluetooth was requested as the screen opened, so success does nothing more; 1 means
     * it was requested from the start button, so a successful result goes straight on to gotoScan.
     */
    private int step = 0;
    private WebView webview;
    /**
     * Static, and reassigned in initData for each product. It is null when a ProServiceApi
     * service exists for the product.
     */
    private static IWiFiInputActivityInterceptor interceptor = null;
    private View step_view;
    private Button start_scan;
    private CheckBox sureAbove;

    /**
     * All the go... starters write the static type before launching, and initUI reads it, so the
     * mode must be set through one of them; the Ble1 and MacOrImei1 variants behave exactly like
     * the ones without the suffix.
     */
    public static void goWithWiFi(BaseBindActivity baseActivity, DevProductBean bean){
        type = 0;
        baseActivity.startActivityByDevProBean(InstructionActivity.class,bean);
    }

    public static void goWithBle1(BaseBindActivity baseActivity, DevProductBean bean){
        type = 1;
        baseActivity.startActivityByDevProBean(InstructionActivity.class,bean);
    }

    public static void goWithBle(BaseBindActivity baseActivity, DevProductBean bean){
        type = 1;
        baseActivity.startActivityByDevProBean(InstructionActivity.class,bean);
    }

    public static void goWithMacOrImei1(BaseBindActivity baseActivity,DevProductBean bean){
        type = 2;
        baseActivity.startActivityByDevProBean(InstructionActivity.class,bean);
    }

    public static void goWithMacOrImei(BaseBindActivity baseActivity,DevProductBean bean){
        type = 2;
        baseActivity.startActivityByDevProBean(InstructionActivity.class,bean);
    }

    /**
     * 返回当前activity布局文件ID
     *
     * @return 布局文件
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_instruction;
    }

    /**
     * activity初始化方法写在这里
     */

    @Override
    protected void initUI() {
        setTopTitle(getResources().getString(R.string.dev_add_device));
        sureAbove = findViewById(R.id.sureabove);
        step_view=findViewById(R.id.step_view);
        start_scan=findViewById(R.id.start_scan);
        // Types 1 and 2 hide the step panel; type 1, and type 0 with module id 64, request
        // Bluetooth at once with step 0, so enabling it here never starts a scan by itself.
        if(1 == type){
            step_view.setVisibility(View.GONE);
            step = 0;
            openBle();
        }else if(2 == type){
            step_view.setVisibility(View.GONE);
        }else{
            step_view.setVisibility(View.VISIBLE);
            if(productBean.getModuleId() == 64){
                step = 0;
                openBle();
            }
        }
       initWebView();
        sureAbove.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            start_scan.setEnabled(isChecked);
        });
        start_scan.setOnClickListener(v -> {
            //自定义配网优先判断
            if( CustomSettings.isCustomScanModule(productBean.getModuleId())){
                gotoScan();
            }else {
                if(1 == type){
                    //检测Ble配网之前是否打开Ble
                    if(BleUtil.isSupportBle(baseActivity) && BleUtil.isBleEnable(baseActivity)){
                        gotoScan();
                    }else{
                        // With Bluetooth missing or off, step 1 makes a successful enable result
                        // continue into gotoScan through onActivityResult.
                        step = 1;
                        openBle();
                    }
                }else if(2 == type){
                    // From API 23 the camera permission is requested at runtime and the MAC/IMEI
                    // flow starts only when it is granted; a denial leaves the user on this
                    // screen.
                    if (Build.VERSION.SDK_INT >= 23) {
                        RxPermissions.getInstance(AppDelegate.getAppContext()).request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
                            if (aBoolean) {
                                gotoMacAndImei();
                            }
                        });
                    } else {
                        gotoMacAndImei();
                    }
                } else{
                    //针对其他蓝牙配网方式
                    if(productBean.getModuleId() == 64){
                        //检测Ble配网之前是否打开Ble
                        if(BleUtil.isSupportBle(baseActivity) && BleUtil.isBleEnable(baseActivity)){
                            gotoScan();
                        }else{
                            step = 1;
                            openBle();
                        }
                    }else{
                        gotoScan();
                    }
                }
            }
        });
        // The title's left button and the system back key share backClick.
        setLeftClick(v -> {
            backClick();
        });
        start_scan.setEnabled(sureAbove.isChecked());
        // The label is "next" when isZigbeeNbGpRs3G4GRJ45 is true for the bind type or the module
        // is a BLE module, and the start-scan text otherwise.
        if(!(ModuleCode.ModuleId.isZigbeeNbGpRs3G4GRJ45(productBean.getBindType()) || ModuleCode.ModuleId.isBleModule(productBean.getModuleId()))) {
            start_scan.setText(getString(R.string.start_scan_dev));
        }else{
            start_scan.setText(getString(R.string.next));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backClick();
    }

    private void backClick(){
        // Only WiFi mode returns to WiFiInfoActivity; in every mode the screen closes.
        if(type == 0){
            startActivityByDevProBean(WiFiInfoActivity.class,productBean);
        }
        closeActivity();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        if(productBean != null){
            // When ProServiceApi has a service for the product, the static interceptor is reset to
            // null so one left by an earlier product is not reused; otherwise it is looked up by
            // module id.
            Object pro = ProServiceApi.getService(productBean.getProductId());
            if(pro == null){
                interceptor = InterceptorUtil.getInterceptor(productBean.getModuleId());
            }else{
                interceptor = null;
            }
            if(interceptor != null){
                DevArgsBean devArgsBean = new DevArgsBean(productBean.getProductId());
                devArgsBean.setContext(this);
                devArgsBean.setDeviceBean(productBean);
                // The interceptor gets this activity and the product before any onInterceptor call
                // made from gotoScan or gotoMacAndImei.
                interceptor.init(devArgsBean);
            }
        }

        // Failures are only printed; a null result, non-zero code, null data or empty value leave
        // the WebView blank.
        BindHttpApi.getInstance().getDevGuideUrl().subscribe(result -> {
            if(result == null){
                return;
            }
            if(result.getCode() != 0){
                return;
            }
            ParamValueBean data = result.getData();
            if(data == null){
                return;
            }
            if(!TextUtils.isEmpty(data.getValue())){
                // The guide page path is appended to the server base before getUrl adds the scheme
                // and query.
                String url = data.getValue()+ "/manages/mobile/bindDevice/addDevice.html";
                String rl=getUrl(url,productBean);
               Logc.i("##uu#3InstructionActivity.url:"+rl);
                webview.loadUrl(rl);
            }
        }, throwable -> throwable.printStackTrace());
    }

    private void initWebView(){
        webview = (WebView) findViewById(R.id.bind_webview);
        WebViewUtil.initWebView(this,webview);
    }

    private String getUrl(String url, DevProductBean devProductBean){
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
     * Bind types other than 1 and 2 are sent as 1; for example bind type 3 with product id 42
     * yields "?bindType=1&productId=42", and a null product yields an empty query.
     */
    private String getParam(DevProductBean devProductBean){
        if(devProductBean == null){
            return "";
        }
        int type = devProductBean.getBindType();
        if(type != 1 && type != 2)
            type = 1;
        StringBuffer sb = new StringBuffer();
        sb.append("?");
        sb.append("bindType=").append(type);
        sb.append("&");
        sb.append("productId=").append(devProductBean.getProductId());
        return sb.toString();
    }

    //打开蓝牙
    private void openBle() {
        // For one device model the adapter is enabled directly, so no result comes back and a
        // step-1 request does not continue into gotoScan; every other model goes through the
        // system prompt and onActivityResult.
        if(SystemInfoUtils.getModelName().equalsIgnoreCase("ZTE B2015")){
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            bluetoothAdapter.enable();
        }else{
            Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(mIntent, OPEN_BLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (OPEN_BLE == requestCode) {
            // -1 is RESULT_OK and 0 is RESULT_CANCELED; cancelling shows a tip and leaves step
            // unchanged, so a later start tap can ask again.
            if (resultCode == -1) {
                Logc.i("@@@@@@@@@@@@@ inoput 蓝牙开启成功");
                if(step == 1){//首次打开Ble功能
                    gotoScan();
                }
            } else if (resultCode == 0) {
                tips(getString(R.string.open_ble_failed));
            }
        }
    }

    /**
     * mac扫描界面
     */
    private void gotoMacAndImei(){
       // The interceptor is offered the flow only when no module is registered for the product id;
       // SSID and password fall back to empty strings when the product has no WiFi bean.
       ModuleFactory module= (ModuleFactory) ProductIdManager.getInstance().getModule(productBean.getProductId());
       if(interceptor != null && module == null) {
           WiFiBean wifibean = productBean.getWiFiBean();
           String ssidstr = wifibean == null ? "" : wifibean.getSsid();
           String pass = wifibean == null ? "" : wifibean.getPassword();
           int moduleId = productBean.getModuleId();
           // If the interceptor handles the request, its callback stores the returned data on the
           // shared productBean and moves to ScanAndBindActivity; if it declines, the manual
           // MAC/IMEI screen opens.
           boolean ret = interceptor.onInterceptor(new WiFiInputParamBean(moduleId,InstructionActivity.this,ssidstr,pass), (data) -> {
               BaseBindActivity.productBean.setObject(data);
               jumpToNextActivity(ScanAndBindActivity.class);
           });
           if(!ret){
               jumpToNextActivity(MacAndImeiActivity.class);
           }
       }else{
           jumpToNextActivity(MacAndImeiActivity.class);
       }
    }
    /**
     * 扫描设备
     */
    private void gotoScan() {
        // A product that already has a QR code goes to the scan screen without consulting the
        // interceptor.
        if (!TextUtils.isEmpty(productBean.getQrCode())) {
            jumpToNextActivity(ScanAndBindActivity.class);
            return;
        }
        WiFiBean wifibean = productBean.getWiFiBean();
        String ssidstr = wifibean == null ? "" : wifibean.getSsid();
        String pass = wifibean == null ? "" : wifibean.getPassword();
        interceptor(productBean.getModuleId(),ssidstr,pass,ScanAndBindActivity.class);
    }
    private void interceptor(int moduleId,String ssid,String pass,Class clasz){
        // A true return means the interceptor owns navigation and its callback performs the jump;
        // false, or no interceptor, jumps directly. A null class means no navigation either way.
        if(interceptor != null){
           boolean ret = interceptor.onInterceptor(new WiFiInputParamBean(moduleId,InstructionActivity.this,ssid,pass), (data) -> {
                BaseBindActivity.productBean.setObject(data);
                if(clasz!= null)
                jumpToNextActivity(clasz);
            });
           if(ret){
               return;
           }
        }
        if(clasz!= null)
        jumpToNextActivity(clasz);
    }
    private void jumpToNextActivity(Class clasz){
        // The next screen gets the shared productBean, and this screen closes so back does not
        // return here.
        startActivityByDevProBean(clasz, productBean);
        closeActivity();
    }

}
