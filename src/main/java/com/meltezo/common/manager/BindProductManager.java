/*
 * Process-wide registry of BaseProduct instances keyed by product id in a HashMap. Products can be
 * registered as an instance, keyed by its own getProductId or by explicit ids. They can also be
 * given as a class built through its public no-arg constructor, or as a ClassBean naming a class,
 * its parameter types and its args. A later registration replaces the earlier one for the same id,
 * and one instance may serve several ids. Exceptions during registration are printed and
 * swallowed, so a product that fails to build is simply not registered.
 */
package com.meltezo.common.manager;

import com.meltezo.common.base.product.BaseProduct;
import com.calsalio.module.bean.ClassBean;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class BindProductManager {

	private final Map<Integer, BaseProduct> products;

	private BindProductManager() {
		products = new HashMap<>();
	}

	public static BindProductManager getInstance() {
		return InstanceHolder.instance;
	}

	public void registerProduct(BaseProduct product) {
		if (product == null) {
			return;
		}

		try {
			int productId = product.getProductId();

			products.remove(productId);
			// The new product replaces any existing entry for this id.
			products.put(productId, product);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registerProduct(int productID, BaseProduct product) {

		if (product == null) {
			return;
		}

		try {
		products.remove(productID);
		products.put(productID, product);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registerProduct(BaseProduct product, int... productId) {

		try {
			// registerProduct(p, 10, 11) maps both ids to the same instance, so getProduct(10) and
			// getProduct(11) return one object.
			if (product == null || productId.length == 0) {
				return;
			}

			for (int id : productId) {
				products.remove(id);
				products.put(id, product);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registerProduct(Class<? extends BaseProduct> clazz) {
		try {
			// Class.forName on the class's own name resolves it through this class's loader; a
			// class with no public no-arg constructor throws NoSuchMethodException, which the
			// catch below prints.
			Constructor cons = Class.forName(clazz.getName()).getConstructor();
			BaseProduct product = (BaseProduct) cons.newInstance();
			// The key comes from the new instance's getProductId.
			registerProduct(product.getProductId(), product);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registerProduct(Class<? extends BaseProduct> clazz, int... productId) {
		try {
			Constructor cons = Class.forName(clazz.getName()).getConstructor();
			BaseProduct product = (BaseProduct) cons.newInstance();
			// Only the listed ids are registered, not the instance's own getProductId unless it is
			// in the list.
			registerProduct(product, productId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registerProduct(int productID, Class<? extends BaseProduct> clazz) {
		try {
			Constructor cons = Class.forName(clazz.getName()).getConstructor();
			BaseProduct product = (BaseProduct) cons.newInstance();
			// Registered under productID even if the instance reports a different id.
			registerProduct(productID, product);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseProduct> T getProduct(int productId) {
		// Null for an unknown id. The cast is unchecked, so a type mismatch surfaces as a
		// ClassCastException where the caller assigns the result.
		BaseProduct baseProduct = products.get(productId);
		T cProduct=(T)baseProduct;
		return cProduct;
	}

	public void registerProduct(ClassBean<?> classBean) {
		if (classBean != null) {
			try {
				// The constructor is matched exactly by the ClassBean's parameter types, and its
				// args are passed in the same order.
				Constructor<?> cons = getConstructor(classBean.getClazz(), classBean.getParamTypes());
				BaseProduct baseProduct = (BaseProduct) newObject(cons, classBean.getArgs());
				registerProduct(baseProduct.getProductId(), baseProduct);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static class InstanceHolder {
		static final BindProductManager instance = new BindProductManager();
	}

	private static Constructor<?> getConstructor(Class<?> clazz, Class<?>... usedForRegister) throws
			ClassNotFoundException, NoSuchMethodException {
		Constructor cons = Class.forName(clazz.getName()).getConstructor(usedForRegister);
		return cons;
	}

	private static Constructor<?> getConstructor(String clazz, Class<?>... usedForRegister) throws
			ClassNotFoundException, NoSuchMethodException {
		Constructor cons = Class.forName(clazz).getConstructor(usedForRegister);
		return cons;
	}

	private static Object newObject(Constructor<?> cons, Object... usedForRegister) throws IllegalAccessException,
			InvocationTargetException, InstantiationException {
		// Checked exceptions propagate to registerProduct(ClassBean), which swallows them.
		return cons.newInstance(usedForRegister);
	}
}
