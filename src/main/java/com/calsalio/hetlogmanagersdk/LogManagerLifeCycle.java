/*
 * Starts the logging library from the application lifecycle. onCreate registers LogSDK with
 * HService. It takes the session length, channel and debug flag from the optional config bean, or
 * otherwise uses the defaults 30, 2 and true, and then initializes Hetlogmanager. onTerminate
 * stops the statistics timer.
 */
package com.calsalio.hetlogmanagersdk;

import android.app.Application;

import com.calsalio.library.log.bean.LogConfigBean;
import com.calsalio.log.Logc;
import com.calsalio.sdk.HService;
import com.calsalio.sdk.ILibraryLifeCycle;

public class LogManagerLifeCycle implements ILibraryLifeCycle {
    public static int mChannelId = 2;
    private Integer sessionSecond = 30;//会话持续间隔，单位秒
    private boolean isDebug = true;
    private LogConfigBean logConfigBean;



    public LogManagerLifeCycle() {
    }

    public LogManagerLifeCycle(LogConfigBean configBean) {
        logConfigBean = configBean;

    }

    @Override
    public void onCreate(Application application) {
        HService.registerService(LogSDK.class);

        if (logConfigBean != null) {
            sessionSecond = logConfigBean.getSessionSecond();
            mChannelId = logConfigBean.getChannelId();
            isDebug = logConfigBean.isDebug();
        }

        Logc.DEBUG = isDebug;
        Hetlogmanager.getInstance().setSessionContinueSecond(sessionSecond);
        Hetlogmanager.getInstance().setChannelId(mChannelId);
        // init(application) reads the channel back from StatisticManager, so setChannelId has to
        // run before it.
        Hetlogmanager.getInstance().init(application);

    }

    @Override
    public void onTerminate() {
        Hetlogmanager.getInstance().stop();
    }

}
