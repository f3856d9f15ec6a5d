// Stand-in for the maker's about library (com.jh.common.about, not served by any registry): a plain
// screen showing its name.
package com.jh.common.about.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FeedBackActivityNew extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText("FeedBackActivityNew");
		setContentView(name);
	}
}
