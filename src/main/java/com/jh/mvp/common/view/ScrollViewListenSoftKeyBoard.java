/*
 * A ScrollView that adds nothing; its two-argument constructor lets layouts inflate it from XML.
 */
package com.jh.mvp.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView of the record screen. Only its type is used.
 */
public class ScrollViewListenSoftKeyBoard extends ScrollView {

	public ScrollViewListenSoftKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
