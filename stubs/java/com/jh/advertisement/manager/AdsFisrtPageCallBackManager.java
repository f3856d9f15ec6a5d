// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry): hands
// the splash ad results the app reports on to the screen registered last.
package com.jh.advertisement.manager;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

public class AdsFisrtPageCallBackManager {
	private static final AdsFisrtPageCallBackManager INSTANCE = new AdsFisrtPageCallBackManager();
	private IAdsFisrtPageCallBack currentActivity;

	public static AdsFisrtPageCallBackManager getInstance() {
		return INSTANCE;
	}

	public void setCurrentActivity(IAdsFisrtPageCallBack callBack) {
		currentActivity = callBack;
	}

	public void notifyFirstPageLoadSuccess(AdvertiseResponseDTO dto, String filePath) {
		if (currentActivity != null) {
			currentActivity.loadAdsSuccess(dto, filePath);
		}
	}

	public void notifyFirstPageLoadFaild(String msg) {
		if (currentActivity != null) {
			currentActivity.loadAdsFailed(msg);
		}
	}
}
