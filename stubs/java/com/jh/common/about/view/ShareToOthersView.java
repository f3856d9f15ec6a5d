// Stand-in for the maker's about library (com.jh.common.about, not served by any registry): the
// "share this app" entry of the About screen. Its listener offers the app's name to the apps on
// the device that take shared text.
package com.jh.common.about.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ShareToOthersView extends LinearLayout {
	public View.OnClickListener onClickListenerComeFromSetting = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = getContext();
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
			Intent chooser = Intent.createChooser(send, null);
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chooser);
		}
	};

	public ShareToOthersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
