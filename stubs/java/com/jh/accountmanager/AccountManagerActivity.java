// Stand-in for the maker's account manager (com.jh.accountmanager, not served by any registry): a
// plain screen showing its name.
package com.jh.accountmanager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AccountManagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		name.setText("AccountManagerActivity");
		setContentView(name);
	}
}
