// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry): keeps
// the screen that listens for ad view report results. The stand-in sends no reports, so the
// listener is never called.
package com.jh.advertisement.manager;

public class AdsSubmitResultCallBackManager {
	private static final AdsSubmitResultCallBackManager INSTANCE = new AdsSubmitResultCallBackManager();
	private IAdsSubmitCallBack currentActivity;

	public static AdsSubmitResultCallBackManager getInstance() {
		return INSTANCE;
	}

	public void setCurrentActivity(IAdsSubmitCallBack callBack) {
		currentActivity = callBack;
	}
}
