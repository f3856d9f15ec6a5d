// Stand-in for the maker's framework class com.jh.common.app.util.CommonUtils: unit conversion.
package com.jh.common.app.util;

import android.content.Context;

public class CommonUtils {

	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
