/*
 * Runs device discovery and binding on top of ModuleConfigSDK and the progress hooks inherited
 * from BindThreadSDK. scan() resets its per-scan state and starts a module scan. It passes the
 * module's discover, failure and state callbacks on to the stored OnScanListener. If the start
 * succeeds, it applies the module's interval and calls scanForUi(), after which onScanProgress()
 * reports ticks and declares a timeout once progress reaches the total. bind() stops the running
 * config, starts a module bind and passes its register callbacks on the same way, with
 * onBindProgress() handling its timeout. The listener fields are shared between the starting call
 * and the later progress callbacks, so each new scan or bind replaces the previous listener.
 */
package com.calsalio.bind;

import android.app.Activity;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.bind.bean.device.DevAllBean;
import com.calsalio.bind.bean.device.DevBrandBean;
import com.calsalio.bind.bean.device.DevHotProductBean;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.bean.device.DevTypeIdBean;
import com.calsalio.bind.sdk.ApFitManager;
import com.calsalio.bind.sdk.BindDataSDK;
import com.calsalio.bind.sdk.BindThreadSDK;
import com.calsalio.bind.sdk.ModuleConfigSDK;
import com.calsalio.library.bind.sdk.IBindSDK;
import com.calsalio.library.bind.sdk.inter.OnBindListener;
import com.calsalio.library.bind.sdk.inter.OnScanListener;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleConfigListener;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action1;

public class BindSDK extends BindThreadSDK implements IBindSDK<ModuleBean, ApiResult<DevAllBean>> {
    /**
     * Set by scan() and read later by onScanProgress(), so progress goes to the listener of the
     * latest scan; it stays null until the first scan.
     */
    private OnScanListener onScanListener;
    /**
     * Set by bind() only after its null-config check, so a cancelling bind(null) leaves the
     * previous listener in place for onBindProgress().
     */
    private OnBindListener onBindListener;

    private boolean isDevFound=false;
    private ModuleConfigSDK moduleConfigSDK =new ModuleConfigSDK();

    private Set<String> foundSets=new HashSet<>();

    public BindSDK() {
        // Called for its effect on the ApFitManager singleton; the returned value is not kept.
        ApFitManager.getInstance().getModels();
        Logc.i("##uu##tortanex.BindSDK.BindSDK");
    }

    /**
     * Registers the bean classes with AppDelegate; HeTBindSdkLifeCycle calls this from its static
     * initializer, so it runs when that class loads.
     */
    public static void initDB(){
        AppDelegate.addModelClass(DevProductBean.class, DevBrandBean.class, DevTypeIdBean.class, DevHotProductBean.class,DevAllBean.class);
    }

    @Override
    public void getDeviceList(Action1<ApiResult<DevAllBean>> onCall, Action1<Throwable> onThrowableCall) {
        BindDataSDK.getInstance().getDeviceList(onCall, onThrowableCall);
    }

    @Override
    public void scan(Activity context, ModuleBean scanData, final OnScanListener moduleScanListener) {
        this.onScanListener =moduleScanListener;
        // Reset for each scan so a new scan does not start with the found flag or found entries
        // left over from the previous one.
        this.isDevFound=false;
        this.foundSets.clear();
        int errorCode= moduleConfigSDK.onModuleScan(context, scanData, new OnModuleConfigListener() {
            @Override
            public void onModuleDiscover(Object dev) {
                // A null device is not forwarded to the listener; it only puts the SDK back to
                // idle through the inherited idle().
                if(dev!=null){
                    isDevFound=true;
                    if(onScanListener !=null){
                        onScanListener.onScanResult(dev);
                    }
                }else{
                    BindSDK.this.idle();
                }
            }

            @Override
            public void onMuduleConfigFailed(int errorCode, String errorMsg) {
                isDevFound=false;
                if(onScanListener !=null){
                    onScanListener.onScanFailed(errorCode);
                }
            }

            @Override
            public void onModuleState(int code, String msg) {
                if(onScanListener !=null){
                    onScanListener.onScanState(code, msg);
                }
            }


        });
        // A non-zero code means the module scan did not start: the SDK goes idle, the caller gets
        // that same code through onScanFailed, and the module config is stopped.
        if(errorCode!= 0){
            idle();
            if(moduleScanListener !=null){
                moduleScanListener.onScanFailed(errorCode);
            }
            moduleConfigSDK.stopConfig();
        }else{
            // The module's interval is handed to the inherited setInterval() before scanForUi() is
            // called, so the progress ticks that follow use the module's value.
            int time= moduleConfigSDK.getInterval();
            setInterval(time);
            scanForUi();
        }
    }



    @Override
    public void bind(ModuleBean config, final OnBindListener moduleBindListener) {
        // A null config acts as a cancel: the module config stops and the SDK goes idle without
        // calling any listener.
        if(config==null){
            Logc.d("bean is null, call moduleConfigSDK.stopConfig() and make BindSDK idle.");
            moduleConfigSDK.stopConfig();
            idle();
            return;
        }

        this.onBindListener=moduleBindListener;
        // Stops whatever config is still running, such as a scan, before the module bind starts.
        moduleConfigSDK.stopConfig();
        // Once success is recorded, a later onRegisterFailed is ignored, so these module callbacks
        // never report a failure after onBindSucess.
        final AtomicBoolean registerSuccess = new AtomicBoolean(false);
        int errorCode= moduleConfigSDK.onModuleBind(config,new OnModuleRegisterListener() {
            @Override
            public void onRegisterSucess(Object dev) {
                registerSuccess.set(true);
                Logc.e("onRegisterSucess:" + dev.toString());
                if(moduleBindListener !=null){
                    moduleBindListener.onBindSucess(dev);
                }
                moduleConfigSDK.release();
            }

            @Override
            public void onRegisterFailed(int code, Throwable error) {
                if (registerSuccess.get()) {
                    Logc.w("Already register success, ignore onRegisterFailed:" + error.getMessage());
                    return;
                }
                Logc.e("onRegisterFailed:" + error.getMessage());
                // A failure with code 0 is neither reported nor made idle; it only releases the
                // module config.
                if (code != 0) {
                    idle();
                    if(moduleBindListener !=null){
                        moduleBindListener.onBindFailed(code);
                    }
                }
                moduleConfigSDK.release();
            }

            @Override
            public void onRegiterState(int code, String msg) {
                if(moduleBindListener !=null){
                    moduleBindListener.onBindState(code, msg);
                }
            }
        });
        if(errorCode!= 0){
            idle();
            if(moduleBindListener !=null){
                moduleBindListener.onBindFailed(errorCode);
            }
            moduleConfigSDK.stopConfig();
        }else{
            bindForUi();
        }
    }



    /**
     * Overrides the BindThreadSDK progress hook. For example, with total 60, a tick of 60 forwards
     * the progress, then reports onScanFailed(4) and stops the module config. With no listener
     * set, nothing happens, including the stop.
     */
    @Override
    protected void onScanProgress(float process, float total) {
        if(onScanListener !=null){
            onScanListener.onScanProgress(process, total);
            if(process>=total){
                // 4: timed out
                onScanListener.onScanFailed(4);
                moduleConfigSDK.stopConfig();
            }
        }
    }

    /**
     * Follows the same timeout rule as onScanProgress, but the module config is released rather
     * than stopped.
     */
    @Override
    protected void onBindProgress(float process, float total) {
        if(onBindListener!=null){
            onBindListener.onBindProgress(process,total);
            if(process>=total){
                // 4: timed out
                onBindListener.onBindFailed(4);
                moduleConfigSDK.release();
            }
        }
    }


    /**
     * Clears the found entries, calls the inherited destroy(), then releases the module config.
     */
    @Override
    public void release() {
        foundSets.clear();
        destroy();
        if (moduleConfigSDK != null) {
            moduleConfigSDK.release();
        }
    }
}
