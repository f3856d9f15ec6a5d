// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry): ad
// browse and click reports. No ads are served, so the reports do nothing.
package com.jh.advertisement.manager;

import java.util.List;

import android.content.Context;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

public class AdvertiseOperateManager {
	private static final AdvertiseOperateManager INSTANCE = new AdvertiseOperateManager();

	public static AdvertiseOperateManager getInstance() {
		return INSTANCE;
	}

	public void browseAdvertise(Context context, AdvertiseResponseDTO advertise, int type) {
	}

	public void browseAdvertise(Context context, AdvertiseResponseDTO advertise, int type, Object extra) {
	}

	public void browseAdvertise(Context context, List<AdvertiseResponseDTO> advertises, int type) {
	}

	public void clickAdvertise(Context context, AdvertiseResponseDTO advertise, int type) {
	}
}
