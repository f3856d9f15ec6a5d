// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry): the ad
// request body the app's own LoadADsTask sends (extended by ADsLoadReqDTO).
package com.jh.advertisement.bean;

public class AdvertiseRequestDTO {
	private String AppId;
	private String UserId;
	private int ProductType;
	private boolean IsAnon;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setProductType(int productType) {
		ProductType = productType;
	}

	public void setIsAnon(boolean isAnon) {
		IsAnon = isAnon;
	}
}
