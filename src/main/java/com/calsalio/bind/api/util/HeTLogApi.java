/*
 * Implements the log module interface by handing each level call straight to the matching Logc
 * method. The two upload paths save a new Throwable through Logc and then ask the HetLogRecord
 * singleton to start its upload service.
 */
package com.calsalio.bind.api.util;

import com.calsalio.log.HetLogRecord;
import com.calsalio.log.Logc;
import com.calsalio.module.api.log.IHeTLogApi;

public class HeTLogApi implements IHeTLogApi {
    @Override
    public void i(String text) {
        Logc.hetMobLogInfo(text);
    }

    @Override
    public void d(String text) {
        Logc.hetMobLogDebug(text);
    }

    @Override
    public void v(String text) {
        Logc.hetMobLogVerbose(text);
    }

    @Override
    public void e(String text) {
        Logc.hetMobLogError(text);

    }

    @Override
    public void w(String text) {
        Logc.hetMobLogWarn(text);
    }

    @Override
    public void upload() {
        Logc.saveException(new Throwable());
        HetLogRecord.getInstance().startUploadService();
    }

    @Override
    public void uploadString(String text) {
        // The text goes to Logc first, and then the same save-and-upload steps as upload() follow.
        Logc.hetMobLog(text);
        Logc.saveException(new Throwable());
        HetLogRecord.getInstance().startUploadService();
    }
}
