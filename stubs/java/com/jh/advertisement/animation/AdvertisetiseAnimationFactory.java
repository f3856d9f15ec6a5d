// Stand-in for the maker's ad library (com.jh.advertisement, not served by any registry): builds
// the slide-in animation of the splash ad.
package com.jh.advertisement.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AdvertisetiseAnimationFactory {

	public static Animation createTranslateAnimation(long duration, long startOffset, float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta) {
		TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		animation.setDuration(duration);
		animation.setStartOffset(startOffset);
		return animation;
	}
}
