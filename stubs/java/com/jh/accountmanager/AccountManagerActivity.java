// Stand-in for the maker's account manager (com.jh.accountmanager, not served by any registry): a
// plain screen with a sign-out button that signs the user out through ILoginService and closes.
package com.jh.accountmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jh.common.login.ILoginService;
import com.jh.mvp.R;

public class AccountManagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button logout = new Button(this);
		logout.setId(R.id.logout);
		logout.setText(R.string.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ILoginService.getIntance().logout(AccountManagerActivity.this);
				finish();
			}
		});
		setContentView(logout);
	}
}
