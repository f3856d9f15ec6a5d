// Stand-in for the maker's gold (billing) app (com.jinher.gold, not served by any registry): a plain
// screen showing its name. It sells nothing; the balance stays unpaid (GetGoldTask).
package com.jinher.gold;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GoldMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText("GoldMainActivity");
		setContentView(name);
	}
}
