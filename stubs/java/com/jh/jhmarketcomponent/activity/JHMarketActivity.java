// Stand-in for the maker's app market component (com.jh.jhmarketcomponent, not served by any
// registry): a plain screen showing its name.
package com.jh.jhmarketcomponent.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class JHMarketActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText("JHMarketActivity");
		setContentView(name);
	}
}
