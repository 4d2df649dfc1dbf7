/*
 * Picks a device identifier from the args bean, in the order mac, imei, sn, identifier, and hands
 * it to the base factory's GSM config and bind flow. onProductStartConfig stores the chosen value
 * on moduleBean and reports discovery. onProductStartBind builds a JSON command with the same
 * precedence, fetches any module APIs not yet set, and passes both to bindForCLink. The
 * deviceTempBean field carries args from a config call into a later bind when no new args are set.
 */
package com.meltezo.common.gsm.factory;

import android.text.TextUtils;

import com.meltezo.common.base.BaseClinkProductFactory;
import com.meltezo.common.base.DeviceTempBean;
import com.meltezo.common.base.ModuleType;
import com.calsalio.log.Logc;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.permission.IPermissionApi;
import com.calsalio.module.api.qr.IQrScanApi;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseClinkGSMProductFactory extends BaseClinkProductFactory {
	/**
	 * Args bean from the latest config or bind call that had args set.
	 */
	private DeviceTempBean deviceTempBean;

	@Override
	public int onProductStartConfig() {
		// The args must be a DeviceTempBean or this cast throws. Only the first non-empty field is
		// used: with both mac and imei set, mac becomes the identify and imei is ignored. With all
		// four empty, the identify is left as it was.
		deviceTempBean = (DeviceTempBean) moduleBean.getArgs();
		if (!TextUtils.isEmpty(deviceTempBean.mac)) {
			moduleBean.setIdentify(deviceTempBean.mac);
		} else if (!TextUtils.isEmpty(deviceTempBean.imei)) {
			moduleBean.setIdentify(deviceTempBean.imei);
		} else if (!TextUtils.isEmpty(deviceTempBean.sn)) {
			moduleBean.setIdentify(deviceTempBean.sn);
		} else if (!TextUtils.isEmpty(deviceTempBean.identifier)) {
			moduleBean.setIdentify(deviceTempBean.identifier);
		}
		// Discovery is reported even when no identifier was found.
		onModuleConfigListener.onModuleDiscover(moduleBean);
		return 0;
	}

	@Override
	public int onProductStartBind() {

		Logc.hetMobLogInfo("bind====: onProductStartBind");

		// Bind can run without a prior config step, so the current args are loaded here; the
		// cached bean is kept only when no args are set.
		if (moduleBean.getArgs() != null) {
			deviceTempBean = (DeviceTempBean) moduleBean.getArgs();
		}
		// Clears the shared destroyed flag so the new bind starts from a live state.
		isDestory.set(false);
		String cmdGw = null;
		String identifier = null;
		try {
			JSONObject jsonObject = new JSONObject();
			// The JSON key names the field that won, so an imei-only device gives {"imei": value}.
			// With no field set, the object gets no id key and identifier stays null for
			// fillDeviceId.
			if (!TextUtils.isEmpty(deviceTempBean.mac)) {
				identifier = deviceTempBean.mac;
				jsonObject.put("mac", identifier);
			} else if (!TextUtils.isEmpty(deviceTempBean.imei)) {
				identifier = deviceTempBean.imei;
				jsonObject.put("imei", identifier);
			} else if (!TextUtils.isEmpty(deviceTempBean.sn)) {
				identifier = deviceTempBean.sn;
				jsonObject.put("sn", identifier);
			} else if (!TextUtils.isEmpty(deviceTempBean.identifier)) {
				identifier = deviceTempBean.identifier;
				jsonObject.put("identifier", identifier);
			}
			fillDeviceId(jsonObject, identifier);
			cmdGw = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// Failure is reported with code 1, but the method goes on and binds with cmdGw still
			// null.
			onModuleRegisterListener.onRegisterFailed(1, e);
		}
		// Each API is fetched only when unset, so instances from earlier calls are reused.
		if (qrScanApi == null) {
			qrScanApi = ModuleApiService.getInstance(IQrScanApi.class);
		}
		if (permissionApi == null) {
			permissionApi = ModuleApiService.getInstance(IPermissionApi.class);
		}
		if (httpApi == null) {
			httpApi = ModuleApiService.getInstance(IHeTHttpApi.class);
		}
		bindForCLink(identifier, cmdGw, deviceTempBean.ifSaveIdentifier);
		return 0;
	}

	@Override
	public ModuleType getModuleType() {
		return ModuleType.GSM;
	}
}
