// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry): an ad
// view report as handed to IAdsSubmitCallBack. The stand-in sends no reports, so none is made.
package com.jh.advertisement.bean;

public class AdsSubmitRequestDTO {
	private String ADId;

	public String getADId() {
		return ADId;
	}
}
