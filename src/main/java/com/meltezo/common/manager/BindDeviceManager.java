/*
 * Process-wide registry that maps product ids to control classes and keeps one device list page
 * class. Registrations go into a SparseArray, and a later registration for the same id replaces
 * the earlier one. The private reflection helpers find a public constructor through this class's
 * loader and call it with positional args.
 */
package com.meltezo.common.manager;

import android.util.SparseArray;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class BindDeviceManager {

	/**
	 * Null until bindDeviceList is called; each call replaces it.
	 */
	private Class<?> deviceCls = null;

	private SparseArray<Class<?>> deviceControls;

	private BindDeviceManager() {
		deviceControls = new SparseArray<Class<?>>();
	}

	public static BindDeviceManager getInstance() {
		// The instance is created once, when InstanceHolder is first loaded on the first
		// getInstance call.
		return InstanceHolder.instance;
	}

	public void bindDeviceList(Class<?> deviceCls) {
		this.deviceCls = deviceCls;
	}

	public  void bindControl(int productId, Class<?> deviceCls) {
		try {
			// A null class is ignored, so any existing mapping for the id stays.
			if (deviceCls != null) {
				deviceControls.put(productId, deviceCls);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void bindControl(Class<?> deviceControlCls, int... productIds) {
		// bindControl(C, 1, 2) maps both 1 and 2 to C; a null class or an empty id list changes
		// nothing.
		if (deviceControlCls != null && productIds.length != 0) {
			for (int productId : productIds) {
				deviceControls.put(productId, deviceControlCls);
			}
		}
	}

	public Class<?> getDeviceControl(int productId) {
		// Returns null for an id that was never registered.
		return deviceControls.get(productId);
	}

	public Class<?> getDeviceListPage() {
		return deviceCls;
	}

	private static class InstanceHolder {
		static final BindDeviceManager instance = new BindDeviceManager();
	}

	private static Constructor<?> getConstructor(Class<?> clazz, Class<?>... usedForRegister) throws ClassNotFoundException, NoSuchMethodException {
		// forName with initialize false loads the class without running its static initializers;
		// getConstructor matches only public constructors with exactly these parameter types.
		Constructor cons = Class.forName(clazz.getName(), false, BindDeviceManager.class.getClassLoader()).getConstructor(usedForRegister);
		return cons;
	}

	private static Constructor<?> getConstructor(String clazz, Class<?>... usedForRegister) throws ClassNotFoundException, NoSuchMethodException {
		Constructor cons = Class.forName(clazz, false, BindDeviceManager.class.getClassLoader()).getConstructor(usedForRegister);
		return cons;
	}

	private static Object newObject(Constructor<?> cons, Object... usedForRegister) throws IllegalAccessException, InvocationTargetException, InstantiationException {
		return cons.newInstance(usedForRegister);
	}
}
