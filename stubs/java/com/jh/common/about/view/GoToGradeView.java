// Stand-in for the maker's about library (com.jh.common.about, not served by any registry): the
// "rate this app" entry the About screen declares; it has no app store to go to and stays empty.
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GoToGradeView extends LinearLayout {

	public GoToGradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
