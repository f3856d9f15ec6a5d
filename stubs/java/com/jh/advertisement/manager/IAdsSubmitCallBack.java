// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry): listener
// for the results of ad view reports.
package com.jh.advertisement.manager;

import com.jh.advertisement.bean.AdsSubmitRequestDTO;

public interface IAdsSubmitCallBack {
	void loadAdsSuccess(String adsId);

	void loadAdsFailed(String adsId);

	void loadAdsSuccessOO(AdsSubmitRequestDTO dto);
}
