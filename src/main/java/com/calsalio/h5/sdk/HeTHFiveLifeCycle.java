/*
 * Starts the H5 SDK during application startup. It runs the parent lifecycle, registers
 * HeTHFiveSDK with HService, refuses an empty appSign and then initialises the H5 SDK manager with
 * that appSign.
 */
package com.calsalio.h5.sdk;

import android.app.Application;
import android.text.TextUtils;

import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.log.Logc;
import com.calsalio.sdk.HService;

public class HeTHFiveLifeCycle extends HFiveDownLifeCycle {

    public HeTHFiveLifeCycle(String appSign) {
        super(appSign);
    }

    @Override
    public void onCreate(Application application) {
        super.onCreate(application);
        // Registration happens before the appSign check, so the service stays registered even when
        // the check below throws.
        HService.registerService(HeTHFiveSDK.class);
        if (TextUtils.isEmpty(appSign)) {
            throw new IllegalArgumentException("appSign is null");
        }
        Logc.i("appSign:"+appSign);
        HetH5SdkBaseManager.getInstance().inith5Sdk(application,appSign);
    }

    @Override
    public void onTerminate() {

    }

}
