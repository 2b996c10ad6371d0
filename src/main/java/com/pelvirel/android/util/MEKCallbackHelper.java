package com.pelvirel.android.util;

import java.lang.reflect.Method;

/**
 * A call made later by reflection: class and method by name, so the callee (e.g. Unity's
 * UnityPlayer) need not be present at build time. target is null for a static method. Callers
 * write the result into parameters before invoke(); a failing call is logged, not thrown.
 */
public class MEKCallbackHelper {

	private static final String LOG_TAG = MEKCallbackHelper.class.getSimpleName();

	public String className;
	public String methodName;
	public Class<?>[] parameterTypes;
	public Object target;
	public Object[] parameters;

	public MEKCallbackHelper(String className, String methodName, Class<?>[] parameterTypes, Object target, Object[] parameters) {
		this.className = className;
		this.methodName = methodName;
		this.parameterTypes = parameterTypes;
		this.target = target;
		this.parameters = parameters;
	}

	public Object invoke() {
		try {
			Method method = Class.forName(className).getMethod(methodName, parameterTypes);
			return method.invoke(target, parameters);
		} catch (Exception e) {
			MEKLog.e(LOG_TAG, "invoke " + className + "." + methodName + " error", e);
			return null;
		}
	}
}
