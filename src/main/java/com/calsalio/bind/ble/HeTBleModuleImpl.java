/*
 * Scans for BLE modules and filters each found device, either against a rule parsed from the
 * module's broadcast name or against the module's device type. Each new MAC is reported once to
 * onModuleConfigListener, and binding is then handed to BleRegisterApi through connect.
 * startConfig stores mBean and mRule, then either starts a scan at once or, with Bluetooth off,
 * opens ShadowBleActivity so that scanning can start later from onBlePermissionResult with code 0.
 * Found devices flow onDeviceFound → onFilter → filterDev → scanSucess, and discoverHashtable
 * deduplicates them until stopConfig clears it.
 */
package com.calsalio.bind.ble;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.bind.ble.api.BleRegisterApi;
import com.calsalio.bind.ble.bean.BelDetailBean;
import com.calsalio.bind.ble.bean.RuleModel;
import com.calsalio.bind.ble.ui.ShadowBleActivity;
import com.calsalio.bind.ble.util.BleBindUtil;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.scan.PeriodScanCallback;
import com.calsalio.bluetoothbase.model.BluetoothLeDevice;
import com.calsalio.bluetoothbase.model.BluetoothLeDeviceStore;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.impl.BleModuleConfigFactory;
import com.calsalio.module.util.Logc;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 蓝牙模块配置
 *
 * =功能描述
 *      1.搜索模块Ble并按规则过滤。
 *      2.发现设备后回调给使用者。
 *      3.绑定交给服务端注册处理。
 *
 */
public class HeTBleModuleImpl extends BleModuleConfigFactory {

    /**
     * 扫描超时
     */
    public static final int BLE_TIME_OUT = 100000;

    /**
     * 解析后的模块信息
     */
    private ModuleBean mBean;

    /**
     * 扫描成功并过滤后数据 保存
     */
    protected Hashtable<String, BelDetailBean> discoverHashtable = new Hashtable<>();

    /**
     * 根据模块广播解析的规则
     */
    protected  RuleModel mRule;


    /**带回调的扫描*/
    private PeriodScanCallback periodScanCallback;
    /**
     *  蓝牙轻服务端绑定请求处理
     */
    private BleRegisterApi registerApi;



    /**
     * Starts server-side registration for a discovered module and always returns 0; the outcome
     * arrives later through onModuleRegisterListener.
     */
    @Override
    protected int connect(ModuleBean bean) {

        // httpApi is created on the first connect and reused by later registrations.
        if(null == httpApi){
            httpApi = ModuleApiService.getInstance(IHeTHttpApi.class);
        }
        // Any earlier registration is released before a new one is built, so this field holds at
        // most one BleRegisterApi at a time.
        if(null != registerApi){
            registerApi.release();
            registerApi = null;
        }
        registerApi = new BleRegisterApi(onModuleRegisterListener,httpApi);
        registerApi.onRegister(bean);
        return 0;
    }

    /**
     * Code 0 resumes the scan with the mBean saved by startConfig; codes 12, 14 and 15 are passed
     * on to onMuduleConfigFailed, and any other nonzero code produces no callback.
     */
    @Override
    public void onBlePermissionResult(int code, String msg) {
        //判断权限
        if(0 == code){
            startscan(mBean);
        }else {
            if (14 == code) {
                if(onModuleConfigListener != null){
                    onModuleConfigListener.onMuduleConfigFailed(code,msg);
                }
            }else if (12 == code){
                if(onModuleConfigListener != null){
                    onModuleConfigListener.onMuduleConfigFailed(code,msg);
                }
            }else if (15 == code){
                if(onModuleConfigListener != null){
                    onModuleConfigListener.onMuduleConfigFailed(code,msg);
                }
            }

        }
    }

    /**
     * Returns 12 when the phone has no BLE support, and 2 when Bluetooth is on but obj is not a
     * ModuleBean. Otherwise it returns 0, including when Bluetooth is off and only the enabling
     * screen is shown.
     */
    @Override
    public int startConfig(Activity activity,Object obj) {
        this.activity = activity;
        PermissionCheck.init(activity);
        //判断设备是否支持蓝牙
        if (!BleUtil.isSupportBle(activity)) {
            Logc.i("本机没有找到蓝牙硬件或驱动");
            return 12;
        }
        //蓝牙未开启时打开界面请求开启
        if (!BleUtil.isBleEnable(activity)) {
            // When Bluetooth is off, ShadowBleActivity is started with this module id and 0 is
            // returned without scanning. mBean and mRule are kept for the later permission result.
            if (obj instanceof ModuleBean) {
                mBean = (ModuleBean) obj;
                mRule = BleBindUtil.parseBroadcastName(mBean.getRadioCastName());
            }
            Intent intent = new Intent();
            intent.setClass(activity, ShadowBleActivity.class);
            intent.putExtra("moduleId", getModuleId());
            activity.startActivity(intent);
        }else {
            // ViseBluetooth is initialised here only when Bluetooth is already on, before
            // startscan uses it.
            ViseBluetooth.getInstance().init(activity);
            if (!(obj instanceof ModuleBean)){
                return 2;
            }
            mBean = (ModuleBean) obj;
            //解析广播
            mRule = BleBindUtil.parseBroadcastName(mBean.getRadioCastName());
            startscan(mBean);
        }

        return 0;
    }

    /**
     * Each call makes a new BluetoothLeDeviceStore, held only by this callback, that collects the
     * devices which passed onFilter. The timeout is set before startScan so that it applies to
     * this scan.
     */
    private void startscan(ModuleBean item){
        final BluetoothLeDeviceStore bluetoothLeDeviceStore = new BluetoothLeDeviceStore();
        ViseBluetooth.getInstance().setScanTimeout(BLE_TIME_OUT);
        periodScanCallback = new PeriodScanCallback() {
            @Override
            public void onDeviceFound(BluetoothLeDevice device) {
                // 扫描到设备

                if (bluetoothLeDeviceStore == null || device == null){
                    return;
                }

                byte[] scanRecord = null;
                // The raw scan record reaches the parser only if bindType is 2 or the module is
                // the broadcast product, and BleBindUtil.isAncientBle is false for its module id;
                // otherwise parse gets null. The mBean null check runs first, which keeps
                // isBroadcastProduct from being reached with no bean.
                if (null != mBean && (mBean.getBindType()==2 || isBroadcastProduct()) && !BleBindUtil.isAncientBle(mBean.getModuleId())){
                    scanRecord = device.getScanRecord();
                }
                BelDetailBean bel = new BelDetailBean().parse(device.getDevice(),device.getRssi(),scanRecord);
                // Only accepted devices are stored and forwarded. filterDev parses the device
                // again, so the BelDetailBean built here serves only the filter decision.
                boolean isCanAdd = onFilter(bel);//过滤到指定的设备
                if (isCanAdd){
                    bluetoothLeDeviceStore.addDevice(device);
                    filterDev(device,item);
                }
                if (!TextUtils.isEmpty(device.getName())){
                    Logc.i("#### BleDevice.onDeviceFound:"+device.getName()+" "+device.getAddress()+ " filter:" +isCanAdd+" list:"+bluetoothLeDeviceStore.getDeviceList().size());
                }


            }

            @Override
            public void onScanFail(String failInfo) {
                // 扫描失败
            }

            // At timeout, failure code 16 is reported only when no device passed onFilter during
            // this scan; if any passed, nothing more is reported here.
            @Override
            public void scanTimeout() {

                // 扫描超时

                List<BluetoothLeDevice> list = bluetoothLeDeviceStore.getDeviceList();
                if(null == list || list.size() == 0){
                    Logc.e("ble deviceList null");
                    if (onModuleConfigListener != null) {
                        onModuleConfigListener.onMuduleConfigFailed(16, "ble deviceList null");
                    }
                }

            }
        };
        ViseBluetooth.getInstance().startScan(periodScanCallback);
    }



    /**过滤蓝牙设备*/
    private void filterDev(BluetoothLeDevice item,ModuleBean bean) {
        // Wraps a single device in a one-element list for scanSucess. A null device, or one with
        // no BluetoothDevice, still calls scanSucess, with an empty list.
        List<BelDetailBean> result = new ArrayList<>();
        if (null != item && null != item.getDevice()) {
            byte[] scanData = null;
            // The raw scan record is parsed only for module ids 16 and 31; other modules parse
            // with null scan data.
            if (null != bean &&( bean.getModuleId() == 16 || bean.getModuleId() == 31)){
                scanData = item.getScanRecord();
            }
            BelDetailBean bel = new BelDetailBean().parse(item.getDevice(),item.getRssi(),scanData);
            result.add(bel);
        }
        Logc.i("#### scanTimeout"+result);
        scanSucess(result,bean);
    }

    /**
     * 蓝牙设备匹配
     *
     * @param belModel 　蓝牙设备信息
     * @return ｔｒｕｅ　匹配成功　　ｆａｌｓｅ　匹配失败
     */
    public  boolean onFilter(BelDetailBean belModel) {
        // Returns false for a null model and for any rule version other than 0 or 1.
        boolean result = false;
        if (belModel == null) return result;
        if (mRule != null) {
            RuleModel rule = mRule;
            int version = rule.getVersion();
            // Version 0 compares the module's devType and devSubType, as strings and ignoring
            // case, with the ids parsed from the advertisement; for example, devType 5 matches a
            // devTypeId of "5".
            if (version == 0) {  //广播籍别名匹配
                ModuleBean bean = mBean;
                if (bean != null) {
                    result = (String.valueOf(bean.getDevType())).equalsIgnoreCase(belModel.getDevTypeId())
                            && (String.valueOf(bean.getDevSubType())).equalsIgnoreCase(belModel.getDevSubTypeId());
                }

            } else if (version == 1) {  //广播籍开头
                // Version 1 accepts the device when its advertised name starts with the rule's
                // broadcast pattern; a null pattern leaves the result false.
                String partton = rule.getBroadcastpattern();
                if (partton != null) {
                    result = BleBindUtil.startWith(belModel.getName(), partton);
                }
            }
        } else { //传产品id匹配
            // With no rule, the broadcast product needs a type match. Other products with bindType
            // 2 accept every device; for example, a devType mismatch with bindType 2 still returns
            // true.
            ModuleBean bean = mBean;
            if (bean != null) {
                boolean isMatch = (String.valueOf(bean.getDevType())).equalsIgnoreCase(belModel.getDevTypeId())
                        && (String.valueOf(bean.getDevSubType())).equalsIgnoreCase(belModel.getDevSubTypeId());
                boolean isNofilterBleScan = (bean.getBindType() == 2);
                if (isBroadcastProduct()){
                    result = isMatch;
                }else {
                    result = isMatch || isNofilterBleScan;
                }
            }

        }
        return result;
    }

    /**
     * 添加设备到列表
     *
     * @param deviceList 蓝牙设备列表
     * @param bean 模块信息
     */
    protected  void scanSucess(List<BelDetailBean> deviceList, ModuleBean bean) {
        // Entries are keyed by their uppercased MAC in discoverHashtable. Only the first sighting
        // of a MAC reaches onModuleDiscover, so a device found again in the same scan is not
        // reported twice.
        if (deviceList == null) return;
        for (BelDetailBean objs : deviceList) {
            if (objs == null) continue;
            // Setting the all-F placeholder before parseData means every entry has a MAC key even
            // when the module advertises none.
            if (mRule != null && mRule.getNomac() == 0) { //根据规则判断是否無mac
                objs.setMac("FFFFFFFFFFFF");
            }
            BleBindUtil.parseData(objs, bean); //mac 校验或提取

            // Entries whose parsed type id is empty, or differs numerically from
            // bean.getDevType(), are dropped even after onFilter accepted them, for example when
            // bindType 2 let an unmatched device through.
            if (TextUtils.isEmpty(objs.getDevTypeId()) || bean.getDevType() != Integer.valueOf(objs.getDevTypeId())) {
                continue;
            }
            if (!discoverHashtable.containsKey(objs.getMac().toUpperCase())) { //根据匹配规则添加
                discoverHashtable.put(objs.getMac().toUpperCase(), objs);
                if (onModuleConfigListener != null) {
                    // Each report gets its own clone of bean carrying that device's MAC and parsed
                    // data.
                    ModuleBean tmp = bean.clone();
                    String mac = objs.getMac().toUpperCase();
                    tmp.setDevMacAddr(mac);
                    tmp.setModule(objs);
                    onModuleConfigListener.onModuleDiscover(tmp);
                }

            }
            // A rule of type 0 stops after the first entry. filterDev passes one entry at a time,
            // so this matters only for longer lists.
            if (mRule != null) {//根据规则是否批量返回
                if (mRule.getType() == 0) {
                    break;
                }
            }

        }
        Logc.i("#### result:"+deviceList.toString());
    }

    @Override
    public int getInterval() {
        return 0;
    }


    /**
     * Clearing discoverHashtable lets the next scan report devices already seen. The scan is
     * stopped only if startscan has created a callback, but disconnect is called in every case.
     */
    @Override
    public void stopConfig() {
        Logc.e("##stopConfig ");
        discoverHashtable.clear();
        if (periodScanCallback != null){
            ViseBluetooth.getInstance().stopScan(periodScanCallback);
        }
        ViseBluetooth.getInstance().disconnect();
    }

    /**
     * Releases the registration first, then stops scanning through stopConfig, then clears and
     * releases the shared ViseBluetooth instance.
     */
    @Override
    public void release() {
        Logc.e("蓝牙release");
        if(null != registerApi) {
            registerApi.release();
            registerApi = null;
        }
        stopConfig();
        ViseBluetooth.getInstance().clear();
        ViseBluetooth.getInstance().release();
    }

    @Override
    public int getModuleId() {
        return 1;
    }

    /**
     * Compares mBean's product id with one fixed id. mBean must be set, which onDeviceFound and
     * the no-rule branch of onFilter check before calling.
     */
    private boolean isBroadcastProduct(){
        return mBean.getProductId() == 11686;
    }

}
