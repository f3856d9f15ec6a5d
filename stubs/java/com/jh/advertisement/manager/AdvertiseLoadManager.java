// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry). It
// serves no ads: every load reports an empty list, on the main thread as the callers expect.
package com.jh.advertisement.manager;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

public class AdvertiseLoadManager {

	public static void loadAdvertiseInfos(Context context, int productType, int count, final IAdvertiseLoadResult result) {
		if (result == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				result.success(new ArrayList<AdvertiseResponseDTO>());
			}
		});
	}
}
