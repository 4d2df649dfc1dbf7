/*
 * Hooks the GSM module into the Wi-Fi input step of device setup. init stores the dev args in
 * ProductData and passes them to the product registered for that product id. getArgs describes
 * module 159 with no Wi-Fi input view and a bind type chosen by SDK version. onInterceptor first
 * hands control to the current factory if it has its own interceptor, declines for any other
 * module id, and otherwise opens BindMacImeiActivity. That page gets its product id from the args
 * bean that init stored, and each onInterceptor call replaces the static callback and the saved
 * activity.
 */
package com.meltezo.common.gsm.interceptor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltezo.common.ClinkSDK;
import com.meltezo.common.base.BaseClinkProductFactory;
import com.meltezo.common.base.ClinkTempDeviceBean;
import com.meltezo.common.base.ProductData;
import com.meltezo.common.direct.ui.BindMacImeiActivity;
import com.meltezo.common.manager.BindProductManager;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.module.api.interceptor.OnWiFiInoutActivityCallback;
import com.calsalio.module.api.interceptor.WiFiInputParamBean;
import com.calsalio.module.util.Logc;

public class GSMBaseInterceptor implements IWiFiInputActivityInterceptor {


	public final static String TAG = "WifiInterceptor";
	/**
	 * Public and static; it holds the callback from the most recent onInterceptor call, and each
	 * call overwrites it.
	 */
	public static OnWiFiInoutActivityCallback wiFiInputActivityInterceptor;
	/**
	 * Activity from the latest call, used to start the MAC/IMEI page.
	 */
	private Activity activity;

	/**
	 * 模块配置设备拦截IMEI MAC地址的调用入口
	 *
	 * @param wiFiInputParemeterListener    参数的回调，甚至输入MAC IMEI 的页面带过来的参数和用户的相关操作
	 * @param onWiFiInoutActivityCallback 输入MAC 页面回调
	 * @return boolean  是否拦截输入 WiFi信息，true 自定义的 Mac，IMEI没有配网能力的情况等 ，false  正常配网能力的模块如：蓝牙模块 ， 正常的  WIFI模块
	 */
	@Override
	public boolean onInterceptor(WiFiInputParamBean wiFiInputParemeterListener, OnWiFiInoutActivityCallback
			onWiFiInoutActivityCallback) {
		wiFiInputActivityInterceptor = onWiFiInoutActivityCallback;
		activity = wiFiInputParemeterListener.getActivity();
		Logc.d(TAG, activity + "");

		BaseClinkProductFactory productFactory = ProductData.getInstance().getFactory();
		// A factory with its own interceptor takes over completely, and true is returned whatever
		// the module id.
		if (productFactory != null && productFactory.getInterceptor() != null) {
			productFactory.onInterceptor(wiFiInputParemeterListener, onWiFiInoutActivityCallback);
			return true;
		}

		// 159: GSM 模块 ID
		if (159 != wiFiInputParemeterListener.getModuleId()) {
			Logc.e(TAG, "onInterceptor: moduleId is not same");
			// Returning false leaves the normal Wi-Fi input flow in place.
			return false;
		}

		// 直接跳转到输入 MAC / IMEI 的页面
		gotoInputMacPage();
		return true;
	}

	private void gotoInputMacPage() {
		Bundle mBundle = new Bundle();
		// The bean is passed to the page serialized in the extras under "DevProductBean".
		ClinkTempDeviceBean moduleBean = new ClinkTempDeviceBean();
		moduleBean.moduleId = 159;
		moduleBean.productId = ProductData.getInstance().getArgsBean().getProductId();

		mBundle.putSerializable("DevProductBean", moduleBean);
		Intent intent = new Intent(activity, BindMacImeiActivity.class);
		intent.putExtras(mBundle);
		activity.startActivity(intent);
	}


	/**
	 * 模块配置设备拦截IMEI MAC地址的调用入口
	 *
	 * @return DevGuideArgsBean 模块的参数，这里需要自己配置 模块的ID 和绑定类型
	 */
	@Override
	public DevGuideArgsBean getArgs() {
		DevGuideArgsBean devGuideArgsBean = new DevGuideArgsBean();
		devGuideArgsBean.setModuleId(159);
		// Bind type is 0 for the public V4 version and 1 otherwise.
		if (ClinkSDK.getInstance().isPublicV4Version()) {
			devGuideArgsBean.setBindType(0);
		} else {
			devGuideArgsBean.setBindType(1);
		}
		devGuideArgsBean.setNeedWiFiInputView(false);
		return devGuideArgsBean;
	}

	/**
	 * 模块配置设备拦截IMEI MAC地址的调用入口
	 *
	 * @param devArgsBean 传入产品ID
	 */
	@Override
	public void init(DevArgsBean devArgsBean) {
		Logc.d(TAG, "gsm init config");

		ProductData.getInstance().setArgsBean(devArgsBean);

		// getProduct's generic result is cast to BaseClinkProductFactory here, so the product
		// registered for this id must be one.
		BaseClinkProductFactory factory = BindProductManager.getInstance().getProduct(devArgsBean.getProductId());

		if (factory == null) {
			Logc.e(TAG, "init: no product!!");
			// The args bean has already been stored, so ProductData keeps it even when no product
			// is found.
			return;
		}

		factory.init(devArgsBean);
	}

}
