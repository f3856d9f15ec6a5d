// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry): the ad
// helpers the splash screen calls.
package com.jh.advertisement.util;

import java.io.File;

import android.content.Context;

public class AdvertisementUtils {

	/** True when an ad image has already been saved, non-empty, at the given path. */
	public static boolean hasImageCache(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.length() > 0;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
