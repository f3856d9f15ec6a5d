// Stand-in for the maker's about library (com.jh.common.about, not served by any registry): the
// "check update" row of the About screen, a title and an arrow like the QR code row. A tap asks
// the server for the app's newest version name and says whether it is newer than this build's.
package com.jh.common.about.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.mvp.R;
import com.jh.util.GsonUtil;

public class CheckUpdateView extends QRCodeView {
	private static final String NEWEST_VERSION_PATH = "/AppVersion/GetNewestVersion";

	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(getContext(), R.string.getting_newst_version_info, Toast.LENGTH_SHORT).show();
			ConcurrenceExcutor.getInstance().executeTaskIfNotExist(new BaseTask() {
				private String newest;

				@Override
				public void doTask() throws JHException {
					newest = GsonUtil.parseMessage(new JHHttpClient().request(AddressConfig.getInstance().getAddress("MVPAddress")
							+ NEWEST_VERSION_PATH, "{\"appId\":\"" + AppSystem.getInstance().getAppId() + "\"}"), String.class);
					if (newest == null) {
						throw new JHException("no version");
					}
				}

				@Override
				public void success() {
					Context context = getContext();
					try {
						String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
						Toast.makeText(context, compare(newest, current) > 0 ? context.getString(R.string.find_new_version, newest)
								: context.getString(R.string.current_is_newest), Toast.LENGTH_SHORT).show();
					} catch (PackageManager.NameNotFoundException e) {
						fail(e.toString());
					}
				}

				@Override
				public void fail(String errorMessage) {
					Toast.makeText(getContext(), R.string.get_version_fail_try_again, Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	public CheckUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Compares version names part by part as numbers ("1.10" is after "1.9"); a part that is no number counts 0. */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(part(x, i), part(y, i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
	}
}
