/*
 * Wires the bind module into the host app. Loading the class registers the bind bean classes
 * through BindSDK.initDB(). onCreate() maps each module API interface to its implementation in
 * ModuleApiService, registers BindSDK and UdpSdk with HService, installs a DebugLogUploadSDK, and
 * runs the GiteeSDK check when debug is true; onTerminate() does nothing.
 */
package com.calsalio.bind;

import android.app.Application;
import android.os.Process;

import com.calsalio.bind.api.http.SampleHeTHttpApi;
import com.calsalio.bind.api.udp.SocketUdpApi;
import com.calsalio.bind.api.udp.UdpSdk;
import com.calsalio.bind.api.util.HeTLogApi;
import com.calsalio.bind.api.util.PermissionApi;
import com.calsalio.bind.api.util.QrScanApi;
import com.calsalio.bind.sdk.DebugLogUploadSDK;
import com.calsalio.gitee.GiteeSDK;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.ISocketUdpApi;
import com.calsalio.module.api.callback.IUdpSDK;
import com.calsalio.module.api.log.IHeTLogApi;
import com.calsalio.module.api.permission.IPermissionApi;
import com.calsalio.module.api.qr.IQrScanApi;
import com.calsalio.module.util.Logc;
import com.calsalio.sdk.HService;
import com.calsalio.sdk.IHLifeCycle;

public class HeTBindSdkLifeCycle implements IHLifeCycle{
    /**
     * Public, mutable and true by default; it is read inside onCreate(), so a change only affects
     * the check if made before onCreate() runs.
     */
    public static   boolean debug=true;
    static{
        // Runs once when the class is initialized, which comes before any call to onCreate() on an
        // instance.
        BindSDK.initDB();
        Logc.i("##uu##tortanex.HeTBindSdkLifeCycle.static "+ Process.myPid());
    }
    @Override
    public void onCreate(Application application) {
        Logc.i("##uu##tortanex.HeTBindSdkLifeCycle.onCreate");

        ModuleApiService.registerService(ISocketUdpApi.class, SocketUdpApi.class);
        ModuleApiService.registerService(IHeTHttpApi.class, SampleHeTHttpApi.class);
        ModuleApiService.registerService(IUdpSDK.class, UdpSdk.class);
        ModuleApiService.registerService(IHeTLogApi.class, HeTLogApi.class);
        ModuleApiService.registerService(IQrScanApi.class, QrScanApi.class);
        ModuleApiService.registerService(IPermissionApi.class, PermissionApi.class);

        HService.registerService(BindSDK.class);
        HService.registerService(UdpSdk.class);
        HService.setInterface(new DebugLogUploadSDK());

        if(debug){
            GiteeSDK.check(application.getApplicationContext());
        }

    }


    @Override
    public void onTerminate() {

    }
}
