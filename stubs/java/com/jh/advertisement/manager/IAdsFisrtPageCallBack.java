// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry): the
// splash screen's listener for its first-page ad.
package com.jh.advertisement.manager;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

public interface IAdsFisrtPageCallBack {
	void loadAdsSuccess(AdvertiseResponseDTO responseDTO, String filePath);

	void loadAdsFailed(String errMsg);
}
