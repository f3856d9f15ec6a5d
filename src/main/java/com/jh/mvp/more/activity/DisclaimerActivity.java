/*
 * Shows a disclaimer text, loaded in a background task from the app's assets and chosen by the
 * device locale, plus a return control that closes the screen.
 */
package com.jh.mvp.more.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseExcutor;
import com.jh.exception.JHException;
import com.jh.mvp.R;

import java.io.InputStream;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class DisclaimerActivity extends BaseActivity implements View.OnClickListener {

	private TextView textView;
	private Button back;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer);
		textView = (TextView) findViewById(R.id.disclaimer_text);
		getContentFromAssects();
		back = (Button) findViewById(R.id.disclaimer_return_button);
		back.setOnClickListener(this);
		ImageButton imageButton = (ImageButton) findViewById(R.id.disclaimer_return_button_imagebutton);
		imageButton.setOnClickListener(this);
		// Only one return control ends up shown: the text button when it is visible and has a
		// non-empty label, otherwise the image button. If the text button starts hidden, both keep
		// their layout visibility.
		if (back.getVisibility()==View.VISIBLE) {
			if (back.getText().length()>0) {
				back.setVisibility(View.VISIBLE);
				imageButton.setVisibility(View.GONE);
			}else {
				imageButton.setVisibility(View.VISIBLE);
				back.setVisibility(View.GONE);
			}
		}

	}
	private void getContentFromAssects() {
		BaseActivityTask getBaseTask = new BaseActivityTask(this, "加载中。。。") {
			// Filled by doTask and read in success. It stays empty if the asset cannot be read,
			// which leaves the text view blank.
			String strContent = "";
			@Override
			public void doTask() throws JHException {
				String language = Locale.getDefault().getLanguage();
				String county = Locale.getDefault().getCountry();
				String filePath;
				// Only en-US, zh-CN and zh-TW get their own asset path; any other locale, for
				// example fr-FR, falls back to en/US/disclaimer.txt.
				if ((language.equals("en") && county.equals("US"))|| (language.equals("zh")&& county.equals("CN"))
						|| (language.equals("zh") && county.equals("TW"))) {
					filePath = Locale.getDefault().getLanguage()+ "/"+ Locale.getDefault().getCountry()+ "/disclaimer.txt";
				} else {
					filePath = "en/US/disclaimer.txt";
				}
				try {
					InputStream inputStream = DisclaimerActivity.this.getResources().getAssets().open(filePath);
					// The asset is read into one buffer sized by available() and decoded as UTF-8.
					int lenght = inputStream.available();
					byte[] buffer = new byte[lenght];
					inputStream.read(buffer);
					strContent = EncodingUtils.getString(buffer, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void success() {
				DisclaimerActivity.this.showLoading();
				super.success();
				DisclaimerActivity.this.hideLoading();
				textView.setText(strContent);
			}
		};
		BaseExcutor baseExcutor = new BaseExcutor(getBaseTask);
		baseExcutor.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.disclaimer_return_button || v.getId()==R.id.disclaimer_return_button_imagebutton) {
			this.finish();
		}

	}



}
