/*
 * Extends the bind SDK lifecycle so the UI layer plugs its pieces into shared registries at
 * startup: a QR scanner for QrCodeSDK, the binding service and loading view in HService, and the
 * library reading screen in Activitys.
 */
package com.dev.bind.ui;

import android.app.Application;

import com.dev.bind.ui.sdk.QrScanSDK;
import com.dev.bind.ui.view.ReadLibraryActivity;
import com.dev.bind.ui.view.ShowLoadingView;
import com.calsalio.bind.HeTBindSdkLifeCycle;
import com.calsalio.bind.sdk.QrCodeSDK;
import com.calsalio.bind.util.MacAndImeiUtil;
import com.calsalio.library.comm.Activitys;
import com.calsalio.module.util.Logc;
import com.calsalio.sdk.HService;

public class HeTBindUILifeCycle extends HeTBindSdkLifeCycle {
    public HeTBindUILifeCycle() {
        // Runs when the lifecycle object is built, so bind type 10 is added before onCreate.
        MacAndImeiUtil.addBindType(10);
    }

    @Override
    public void onCreate(Application application) {
        // The base class setup runs before the registrations below.
        super.onCreate(application);
        Logc.i("##uu##tortanex.HeTBindUILifeCycle.onCreate");
        QrCodeSDK.getInstance().setQrScanSDK(new QrScanSDK());
        HService.registerService(HeTDevBindSDK.class);
        HService.registerService(ShowLoadingView.class);
        Activitys.add(ReadLibraryActivity.class);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
