// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry): one ad
// as the ad server describes it. The stand-in serves no ads; the fields are read from the JSON the
// app's own LoadADsTask receives.
package com.jh.advertisement.bean;

import java.io.Serializable;

public class AdvertiseResponseDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ADId;
	private String ImageUrl;
	private String Content;

	public String getADId() {
		return ADId;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public String getContent() {
		return Content;
	}
}
