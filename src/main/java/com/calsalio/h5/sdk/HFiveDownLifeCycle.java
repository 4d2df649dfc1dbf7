/*
 * Lifecycle hook for the H5 download SDK. On create it registers HFiveDownSDK with HService, hands
 * the app sign to LoginStateManager and then registers for login; on terminate it clears
 * H5DownManager and unregisters login.
 */
package com.calsalio.h5.sdk;

import android.app.Application;

import com.calsalio.h5.sdk.down.H5DownManager;
import com.calsalio.h5.sdk.manager.LoginStateManager;
import com.calsalio.log.Logc;
import com.calsalio.sdk.HService;
import com.calsalio.sdk.IHLifeCycle;

public class HFiveDownLifeCycle implements IHLifeCycle {

    /**
     * Held from construction until onCreate passes it to LoginStateManager.
     */
    protected String appSign = null;

    public HFiveDownLifeCycle(String sign){
        appSign = sign;
    }

    @Override
    public void onCreate(Application application) {
        Logc.i("##uu##clife." + "HeTBindSdkLifeCycle.onCreate");
        HService.registerService(HFiveDownSDK.class);
        LoginStateManager.getInstance().setAppSign(appSign);
        LoginStateManager.getInstance().registerLogin();
    }

    @Override
    public void onTerminate() {
        H5DownManager.getInstance().clear();
        LoginStateManager.getInstance().unRegisterLogin();
    }
}
