// Stand-in for the maker's share library (com.jh.common.share, not served by any registry). The
// maker's version fetched the app ids of its share platforms from the maker's server; the stand-in
// shares through the apps on the device (ShareView), needs no ids and makes no network call.
package com.jh.common.share.webservice;

import android.content.Context;

public class ShareAppIdServiceFromServer {

	public static void getShareAppId(Context context) {
	}
}
