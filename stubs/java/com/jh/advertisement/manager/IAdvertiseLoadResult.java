// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry): result
// callback of AdvertiseLoadManager.loadAdvertiseInfos.
package com.jh.advertisement.manager;

import java.util.List;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

public interface IAdvertiseLoadResult {
	void success(List<AdvertiseResponseDTO> advertiseInfos);

	void faild(String errMsg);
}
