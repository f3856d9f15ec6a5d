// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry): the
// picture ad page of the player. No ads are served, so it stays empty and never reports that ads
// exist.
package com.jh.advertisement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdsCommonView extends FrameLayout {

	public interface IAdsExistCallBack {
		void notifyAdsExist(int size);
	}

	private int adsProType;
	private IAdsExistCallBack adsExistCallBack;

	public AdsCommonView(Context context) {
		super(context);
	}

	public AdsCommonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdsProType(int adsProType) {
		this.adsProType = adsProType;
	}

	public void setAdsExistCallBack(IAdsExistCallBack adsExistCallBack) {
		this.adsExistCallBack = adsExistCallBack;
	}

	public void setAdsTitleVisibility(int visibility) {
	}

	public void showAdvertise() {
	}
}
