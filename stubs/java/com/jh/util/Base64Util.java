// Stand-in for the maker's framework class com.jh.util.Base64Util: standard Base64 without line breaks.
package com.jh.util;

import java.util.Base64;

public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
