/*
 * Invokes public methods on objects by name through reflection, returning null or false instead of
 * throwing when a call cannot be made.
 */
package com.drarara.xdi.designer.core.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Introspection helper.
 */
public class IntrospectionUtils {
	
	/**
	 * Maps class name plus "/" plus method name to a Method or to the noMethod marker; it is a
	 * plain HashMap used only by getMethod.
	 */
	private static Map<String, Object> cachedMethodPerClass = new HashMap<>();
	/**
	 * Marks a failed lookup, so a missing method is not searched for again.
	 */
	private static Object noMethod = new Object();

	public static void invokeMethod(Object object, String methodName, Object... params) {
		try {
			// The first public method of that name whose parameters accept the arguments is invoked.
			for (Method method : object.getClass().getMethods()) {
				// Matches by name and argument count only; if no method matches, nothing happens,
				// and exceptions other than a type mismatch end the search.
				if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
					try {
						method.invoke(object, params);
						return;
					} catch (IllegalArgumentException e) {
						// another overload may accept them
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the result of invoking a zero parameter method
	 */
	public static Object getMethod(Object object, String methodName) {
		
		try {
			String key = object.getClass().getName() + "/" + methodName;
			Object o = cachedMethodPerClass.get(key);
			if (o == null) {
				try {
					o = object.getClass().getMethod(methodName);
				} catch (Throwable e) {
					// a missing method is cached as noMethod
				} finally {
					if (o == null) {
						cachedMethodPerClass.put(key, noMethod);
					} else {
						cachedMethodPerClass.put(key, o);
					}
				}
			}

			// Also covers the noMethod marker.
			if (!(o instanceof Method)) {
				return null;
			}
			Method method = (Method) o;
			// An exception thrown by the invoked method also yields null, the same as a method
			// returning null.
			return method.invoke(object);

		} catch (SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			return null;
		}
	}

	public static boolean setMethod(Object object, String methodName, Object... val) {
		try {
			// Only an overload taking a single String is found, so val must hold exactly one
			// String; otherwise invoke fails and false is returned.
			Method method = object.getClass().getMethod(methodName, String.class);
			if (method == null) {
				return false;
			}
			method.invoke(object, val);
			return true;

		} catch (NoSuchMethodException e) {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
