/*
 * Exposes version checking through IVersionSDK by forwarding every call to the shared
 * HetVersionUpdateManager. For checkLatestVersionInfo, the caller's listener is kept in a field
 * and a fixed adapter passes the manager's results on to it.
 */
package com.calsalio.version.lib;

import android.app.Activity;
import android.content.Context;

import com.calsalio.library.version.IVersionSDK;
import com.calsalio.library.version.VersionListener;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.manager.HetVersionUpdateManager;

/**
 * 升级sdk，实现
 */

public class VersionSDK implements IVersionSDK<AppVersionBean> {

    /**
     * Only the listener from the latest checkLatestVersionInfo call is kept, so a result still
     * pending from an earlier call goes to the newer listener.
     */
    private VersionListener<AppVersionBean> versionListener;

    @Override
    public void checkVersionUpdate(Activity context) {
        HetVersionUpdateManager.getInstance().checkVersionUpdate(context);
    }

    @Override
    public void checkVersionUpdate(Activity context, boolean showTips) {
        HetVersionUpdateManager.getInstance().checkVersionUpdate(context,showTips);
    }

    @Override
    public void checkLatestVersionInfo(Context context, VersionListener<AppVersionBean> versionListener) {
        this.versionListener = versionListener;
        HetVersionUpdateManager.getInstance().checkLatestVersionInfo(context,onAppVersionListenr);
    }

    /**
     * One adapter per instance, reused for every call; it drops results while no listener is
     * stored.
     */
    HetVersionUpdateManager.OnAppVersionListenr onAppVersionListenr = new HetVersionUpdateManager.OnAppVersionListenr() {
        @Override
        public void hasNewVersion(AppVersionBean appVersionModel) {
            if(null != versionListener) {
                versionListener.hasNewVersion(appVersionModel);
            }
        }

        @Override
        public void checkAppVersionFailure(int code, String msg) {
            if(null != versionListener) {
                versionListener.checkAppVersionFailure(code,msg);
            }
        }
    };
}
