/*
 * Wraps one shared Gson instance and turns parse errors into a YLog entry and a null result rather
 * than an exception.
 */
package com.valrerex.Utility;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {
	private static Gson gson = new Gson();

	// json不合法时返回null
	public static <T> T fromJson(String json, Class<T> cls) {
		// The Class overload goes through the Type overload, so both use the same error handling.
		return fromJson(json, (Type) cls);
	}

	public static <T> T fromJson(String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			YLog.e("JsonUtil", "fromJson:" + e.getMessage());
			return null;
		}
	}

	public static String toJsonStr(Object obj) {
		return gson.toJson(obj);
	}
}
