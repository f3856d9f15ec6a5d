// Stand-in for the maker's framework class com.jh.util.GsonUtil: JSON to and from objects with Gson.
// The parse methods return null when the text does not parse.
package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GsonUtil {

	private static final Gson GSON = new Gson();

	public static String format(Object object) {
		return GSON.toJson(object);
	}

	public static <T> T parseMessage(String json, Class<T> cls) {
		try {
			return GSON.fromJson(json, cls);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static <T> List<T> parseList(String json, Class<T> cls) {
		try {
			return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
		} catch (JsonParseException e) {
			return null;
		}
	}
}
