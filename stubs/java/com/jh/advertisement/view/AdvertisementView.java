// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry): the base
// ad view. No ads are served, so it stays empty and its show and click listeners are never called.
package com.jh.advertisement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

public class AdvertisementView extends FrameLayout {

	public interface AdvertiseShow {
		void advertiseShowing(AdvertisementView view, int position);
	}

	public interface AdvertiseClick {
		void advertiseOnClick(AdvertiseResponseDTO advertise, int position);
	}

	protected AdvertiseShow advertiseShow;
	protected AdvertiseClick advertiseClick;

	public AdvertisementView(Context context) {
		super(context);
	}

	public AdvertisementView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdvertiseShow(AdvertiseShow advertiseShow) {
		this.advertiseShow = advertiseShow;
	}

	public void setAdvertiseClick(AdvertiseClick advertiseClick) {
		this.advertiseClick = advertiseClick;
	}
}
