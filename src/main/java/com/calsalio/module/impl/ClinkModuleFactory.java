/*
 * Abstract base that adapts the shared module factory lifecycle onto hooks a concrete module
 * implements. onModuleConfig looks up the QR-scan and permission services, collects the UDP and
 * HTTP helpers from moduleApi, stores the listener, activity and ModuleBean, and then goes through
 * startConfig to onModuleStartConfig. Connect, stop, destroy and module id follow the same route
 * to onModuleStartRegiter, onModuleStopConfig, onModuleDestroy and getClinkModuleId. Subclasses
 * can rely on the protected fields only after onModuleConfig has run.
 */
package com.calsalio.module.impl;

import android.app.Activity;

import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.NetWorkApi;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.ISocketUdpApi;
import com.calsalio.module.api.permission.IPermissionApi;
import com.calsalio.module.api.qr.IQrScanApi;
import com.calsalio.module.base.BaseModuleFactory;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleConfigListener;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;
import com.calsalio.module.util.ModuleCode.Code;

/**
 * ClinkModulefactory
 *
 */
public abstract class ClinkModuleFactory extends BaseModuleFactory<ModuleBean> {
  protected ModuleBean moduleBean;
  protected OnModuleConfigListener onModuleConfigListener;
  protected OnModuleRegisterListener onModuleRegisterListener;
  protected IQrScanApi qrScanApi;
  protected ISocketUdpApi socketUdpApi;
  protected IHeTHttpApi httpApi;
  protected Activity activity;
  protected IPermissionApi permissionApi;

  @Override
  public int onModuleConfig(Activity context, Object moduleInfo, OnModuleConfigListener listener) {
    // Both services are fetched again on each configuration call and replace the earlier
    // instances.
    qrScanApi = ModuleApiService.getInstance(IQrScanApi.class);
    permissionApi=ModuleApiService.getInstance(IPermissionApi.class);
    onModuleConfigListener = listener;
    this.activity = context;

    if (moduleApi != null) {
      if (moduleApi instanceof NetWorkApi) {
        NetWorkApi netWorkApi = (NetWorkApi) moduleApi;
        socketUdpApi = netWorkApi.getSocketUdp();
        httpApi = (IHeTHttpApi) netWorkApi.getHttpApi();
        if (httpApi == null) {
          Logc.e("httpApi is null");
        }
      }
    }

    // Unlike onModuleConnect, a non-ModuleBean argument here also returns NULLPOINT rather than
    // CASTERROR, and nothing is started.
    if (moduleInfo != null && moduleInfo instanceof ModuleBean) {
      moduleBean = (ModuleBean) moduleInfo;
      // The activity and bean passed on are the ones just stored in the fields, so the hook and
      // the fields always agree.
      return startConfig(activity, moduleBean);
    } else {
      return Code.NULLPOINT;
    }

  }

  @Override
  public int onModuleConnect(Object moduleInfo, OnModuleRegisterListener listener) {
    onModuleRegisterListener = listener;
    // Null gives NULLPOINT, a wrong type gives CASTERROR, and otherwise the result of
    // onModuleStartRegiter is returned unchanged.
    if (moduleInfo != null) {
      if (moduleInfo instanceof ModuleBean) {
        moduleBean = (ModuleBean) moduleInfo;
        return onModuleStartRegiter((ModuleBean) moduleInfo);
      } else {
        return Code.CASTERROR;
      }
    } else {
      return Code.NULLPOINT;
    }
  }

  @Override
  public void onDestroy() {
    // Goes through release, which calls onModuleDestroy.
    release();
  }

  @Override
  public void onStopConfig() {
    stopConfig();
  }

  protected abstract int getClinkModuleId();

  protected abstract int onModuleStartRegiter(ModuleBean moduleInfo);

  protected abstract int onModuleStartConfig(Activity activity, ModuleBean data);

  protected abstract void onModuleDestroy();

  /**
   * Returns Code.SUCESS, which is 0.
   */
  @Override
  public int getInterval() {
    return Code.SUCESS;
  }

  @Override
  public int getModuleId() {
    return getClinkModuleId();
  }

  @Override
  public int startConfig(Activity activity, ModuleBean data) {
    return onModuleStartConfig(activity, data);
  }

  @Override
  public void stopConfig() {
    onModuleStopConfig();
  }

  @Override
  public void release() {
    onModuleDestroy();
  }

  protected abstract void onModuleStopConfig();

}
