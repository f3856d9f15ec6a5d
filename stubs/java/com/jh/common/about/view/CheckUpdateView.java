// Stand-in for the maker's about library (com.jh.common.about, not served by any registry): the
// "check update" row of the About screen, a title and an arrow like the QR code row. There is no
// update server; this build is the newest, and a tap says so.
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

public class CheckUpdateView extends QRCodeView {
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(getContext(), "已是最新版本", Toast.LENGTH_SHORT).show();
		}
	};

	public CheckUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
