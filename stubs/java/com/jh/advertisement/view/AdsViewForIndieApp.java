// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry): the ad
// view of the splash screen and of the player's description page. No ads are served, so it stays
// empty: the fill calls show nothing and click reports do nothing.
package com.jh.advertisement.view;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

public class AdsViewForIndieApp extends AdvertisementView {

	public AdsViewForIndieApp(Context context) {
		super(context);
	}

	public AdsViewForIndieApp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdvertiseShow(AdvertiseShow advertiseShow, int position) {
		setAdvertiseShow(advertiseShow);
	}

	public void FillDataByFirstPage(AdvertiseResponseDTO advertise, String filePath) {
	}

	public void FillDataByContentPage(List<AdvertiseResponseDTO> advertises, int productType) {
	}

	public void clearOldAdvertiseView() {
		removeAllViews();
	}

	public void clickAdvertise(AdvertiseResponseDTO advertise, int productType) {
	}
}
