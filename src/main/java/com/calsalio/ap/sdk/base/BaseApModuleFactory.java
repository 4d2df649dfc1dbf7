/*
 * Shared base for AP-mode device modules. startConfig scans for access points whose SSID parses to
 * the same device type as the configured bean and reports each new address once. connect joins a
 * chosen device's AP, and subclasses supply decodeDevice, encodeData and onDeviceConnected for the
 * device-specific steps. The helper, the configured bean and the reported-address set are shared
 * between scanning, connecting and teardown. startConfig must run first, because connect and
 * connectRouter use the helper it creates, and onDestroy releases that helper.
 */
package com.calsalio.ap.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.calsalio.ap.sdk.ApConnectHelper;
import com.calsalio.ap.sdk.help.ApHelper;
import com.calsalio.ap.sdk.help.ApHelperImpl;
import com.calsalio.ap.sdk.help.OnApConnectListener;
import com.calsalio.ap.sdk.help.OnApScanListener;
import com.calsalio.ap.sdk.help.OnRouterConnectListener;
import com.calsalio.ap.sdk.util.MUtil;
import com.calsalio.bind.sdk.ApFitManager;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.bean.WiFiBean;
import com.calsalio.module.impl.WiFiModuleFactory;
import com.calsalio.module.util.Logc;

import java.util.HashSet;
import java.util.Set;

/**
 * @des AP模组抽象类
 */
public abstract class BaseApModuleFactory extends WiFiModuleFactory implements OnRouterConnectListener {


	/**
	 * Created by startConfig and nulled by onDestroy; connect, connectAp and connectRouter use it
	 * without a null check.
	 */
	protected ApHelper apHelper;
	/**
	 * Template cloned for every discovered device; the scan callback drops results while it is
	 * null.
	 */
	protected ModuleBean bean;
	// 已上报的设备地址
	protected Set<String> filterSets = new HashSet<String>();

	/**
	 * Returns 1 for null, 2 for a non-ModuleBean, and 0 once scanning starts. Any earlier helper
	 * is released before a new one replaces it.
	 */
	@Override
	public int startConfig(Activity context, Object bean) {
		if (bean != null) {
			if (bean instanceof ModuleBean) {
				this.bean = (ModuleBean) bean;
				if (apHelper != null) {
					apHelper.release();
				}
				apHelper = new ApHelperImpl(context);
				apHelper.setFilter(this.bean.getRadioCastName());
				apHelper.setOnRouterConnectListener(this);
				WiFiBean routerWiFi = this.bean.getRouterWiFi();
				if (routerWiFi != null) {
					apHelper.setRouter(routerWiFi.getSsid(), routerWiFi.getPassword());
				}
				//清空过滤集合
				filterSets.clear();
				//开始扫描
				apHelper.startScan(new OnApScanListener() {

					@Override
					public void onApFound(ScanResult sr) {
						if (BaseApModuleFactory.this.bean == null) {
							return;// 需要配置的设备信息不存在，直接返回
						}
						if (null != onModuleConfigListener) {
							String devAddr = sr.BSSID.replaceAll(":", "");                            // 设备地址
								String ssidDev = sr.SSID;// ap名称
								if (!TextUtils.isEmpty(ssidDev)) {
									ModuleBean tmpDevBean = new ModuleBean();
									// An AP is reported only when its SSID parses to a type and
									// that type matches the configured bean.
									boolean mapTypeRet = MUtil
											.parseDeviceType(tmpDevBean, ssidDev);// 解析ap名称
									boolean equelDev = MUtil.isTypeEquelDev(tmpDevBean, BaseApModuleFactory.this.bean); // 是否是同类设备
									// 是同类设备否者是可以解析别名的情况
									if (mapTypeRet && equelDev) {
										// 同一设备地址只上报一次
										if (!TextUtils.isEmpty(devAddr) && !filterSets.contains(devAddr.toUpperCase())) {
											// The address is stored without colons and
											// upper-cased, so the same BSSID in either case is
											// reported once until stopConfig or onDestroy clears
											// the set.
											filterSets.add(devAddr.toUpperCase());

										ModuleBean tmpBean = BaseApModuleFactory.this.bean
											.clone();
										// The subclass fills in device details on a clone, keeping
										// the template unchanged for later results.
										tmpBean = decodeDevice(tmpBean, sr);
										tmpBean.setDevMacAddr(devAddr);
										// 设置该WIFI信息
										String ssid = sr.SSID;
										tmpBean.setApWiFi(new WiFiBean(ssid,
												tmpBean.getApPassword(), sr));
										onModuleConfigListener.onModuleDiscover(tmpBean);
										}
									}
								}
							}
					}

				});
			} else {
				return 2;
			}
		} else {
			return 1;
		}
		return 0;
	}

	@Override
	public void stopConfig() {
		if (apHelper != null) {
			apHelper.stopScan();
		}
		// Clearing lets the same devices be reported again on the next scan.
		filterSets.clear();
	}

	/**
	 * Returns 0 once joining has started, 1 for null input or a missing AP SSID, and 2 for another
	 * type. UDP is started before joining so replies can reach this listener.
	 */
	@Override
	protected int connect(final Object bean) {
		if(bean != null){
			//开启udp
			if(null != socketUdpApi){
				socketUdpApi.startUdp(this);
			}else{
				Logc.e("socketUdpApi is null");
			}
			if (bean instanceof ModuleBean) {
				final ModuleBean wiFiDevBean = (ModuleBean) bean;
				final WiFiBean wifi = wiFiDevBean.getApWiFi();
				if (wifi == null) {
					return 1;
				}
				if (TextUtils.isEmpty(wifi.getSsid())) {
					return 1;
				}
				encodeData(wiFiDevBean);
				if(null != httpApi){
						// With a fit result or no radio cast name, the AP is joined with its
						// stored password. Otherwise the looked-up value replaces that password
						// first, and a lookup failure goes to the register listener without
						// joining.
						if(ApFitManager.getInstance().isFit() || TextUtils.isEmpty(wiFiDevBean.getRadioCastName())){
							connectAp(wifi.getSsid(), wifi.getPassword());
						}else{
							httpApi.getHetValueForKey(wiFiDevBean.getRadioCastName(), new IHttpCallback<String>() {

								@Override
								public void onResponse(String response) {
									wifi.setPassword(response);
									connectAp(wifi.getSsid(), wifi.getPassword());
								}

								@Override
								public void onFailed(int errorCode, Throwable throwable) {
									if (null != onModuleRegisterListener) {
										onModuleRegisterListener.onRegiterState(errorCode, throwable.getMessage());
									}
								}

								@Override
								public void onComplete() {

								}
							});
						}
				}else{
					apHelper.connect(wifi.getSsid(), wifi.getPassword(), new OnApConnectListener() {

						@Override
						public int getApConnectCount() {
							return ApConnectHelper.getInstance().getApConnTimeout();
						}

						@Override
						public boolean onApConnectFailed(Context context, String ssid, String password) {

							Logc.i("onApConnectFailed " + ssid);

							return ApConnectHelper.getInstance().onApConnectTimeout(context,ssid,password);
						}

						@Override
						public void onApConnected(String ip) {
							Logc.i("onApConnected " + ip);
							if (null != onModuleRegisterListener) {
								onModuleRegisterListener.onRegiterState(22, "get dev info...");
							}
							onDeviceConnected(ip);
						}

						@Override
						public void onApConnState(int state, String ssidName) {
							Logc.i("onApConnState " + state + "," + ssidName);
							// States go to the register listener, or to the config listener if
							// none is set.
							if (null != onModuleRegisterListener) {
								onModuleRegisterListener.onRegiterState(state, ssidName);
							} else if (null != onModuleConfigListener) {
								onModuleConfigListener.onModuleState(state, ssidName);
							}
						}
					});
				}
				return 0;
			} else {
				return 2;
			}
		}else{
			return 1;
		}
	}

	/**
	 * Switches the helper back to the router; needs the helper that startConfig created.
	 */
	protected void connectRouter(){
		apHelper.connRouter();
	}

	/**
	 * Called on a clone for each newly reported AP; the returned bean is the one reported.
	 */
	abstract protected ModuleBean decodeDevice(ModuleBean mbean,ScanResult scanResult);

	/**
	 * Called by connect before the join starts.
	 */
	abstract protected void encodeData(ModuleBean mbean);
	
	/**
	 * Called with the device IP after the AP join succeeds.
	 */
	abstract protected void onDeviceConnected(String devIp);


	@Override
	public void onDestroy() {
		super.onDestroy();
		filterSets.clear();
		// UDP and the helper are stopped here, so connect and connectRouter need a new startConfig
		// afterwards.
		if (socketUdpApi != null) {
			socketUdpApi.stopUdp();
		}
		if (apHelper != null) {
			apHelper.release();
			apHelper = null;
		}
	}
	
	/**
	 * Joins the AP and reports states only to the register listener; on success it hands the IP to
	 * onDeviceConnected.
	 */
	private void connectAp(String ssid, String password){
		apHelper.connect(ssid, password, new OnApConnectListener() {

			@Override
			public int getApConnectCount() {
				return ApConnectHelper.getInstance().getApConnTimeout();
			}

			@Override
			public boolean onApConnectFailed(Context context, String ssid, String password) {

				return ApConnectHelper.getInstance().onApConnectTimeout(context,ssid,password);
			}

			@Override
			public void onApConnected(String ip) {
				if (null != onModuleRegisterListener) {
					onModuleRegisterListener.onRegiterState(22, "get dev info...");
				}
				onDeviceConnected(ip);
			}

			@Override
			public void onApConnState(int state, String ssidName) {
				if (null != onModuleRegisterListener) {
					onModuleRegisterListener.onRegiterState(state, ssidName);
				} 
			}
		});
	}
}
