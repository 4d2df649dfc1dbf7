/*
 * Process-wide map from product id strings to unbind hooks, each called with the device before and
 * after an unbind. register overwrites any hook for the same id, and clear drops all of them. An
 * int id is looked up as its decimal string, so register("42", h) is found by get(42).
 */
package com.meltezo.common.manager;

import android.content.Context;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.sdk.callback.IDetailUnBindEvent;

import java.util.HashMap;
import java.util.Map;

public class UnbindHookManager {

	public static final String EVENT_UNBIND_OK = "unbind.ok";

	private final Map<String, IUnbindHook> interceptors;

	private UnbindHookManager() {
		interceptors = new HashMap<>();
	}

	public static UnbindHookManager getInstance() {
		return UnbindHookManager.InstanceHolder.instance;
	}

	public void register(String productId, IUnbindHook interceptor) {
		interceptors.put(productId, interceptor);
	}

	public IUnbindHook get(int productId) {
		return get(String.valueOf(productId));
	}

	public IUnbindHook get(String productId) {
		// Null when no hook is registered for the id.
		return interceptors.get((productId));
	}

	public void clear() {
		interceptors.clear();
	}

	public static interface IUnbindHook {

		/**
		 * Only this step receives the unbind event callback; the after step gets just the context
		 * and device.
		 */
		void beforeUnbindTortanex(Context context, DeviceBean<?, ?> deviceBean, IDetailUnBindEvent<String> unBindEvent);

		void afterUnbindTortanex(Context context, DeviceBean<?, ?> deviceBean);

	}

	private static class InstanceHolder {
		static final UnbindHookManager instance = new UnbindHookManager();
	}


}
