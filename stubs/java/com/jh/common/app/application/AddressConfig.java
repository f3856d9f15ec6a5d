// Stand-in for the maker's framework class com.jh.common.app.application.AddressConfig: the server
// addresses by key, read from res/xml/ipfile.xml
// (<addresses><address key="..." value="..."/>...</addresses>).
package com.jh.common.app.application;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.jh.common.application.PublicApplication;
import com.jh.mvp.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class AddressConfig {

	private static AddressConfig instance;

	private final Map<String, String> addresses = new HashMap<String, String>();

	private AddressConfig() {
	}

	private AddressConfig(Context context) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.ipfile);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "address".equals(parser.getName())) {
					addresses.put(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("res/xml/ipfile.xml does not parse", e);
		} finally {
			parser.close();
		}
	}

	/** Reads ipfile.xml once the application exists; before that the addresses are all null. */
	public static synchronized AddressConfig getInstance() {
		if (instance == null) {
			Context context = PublicApplication.getAppContext();
			if (context == null) {
				return new AddressConfig();
			}
			instance = new AddressConfig(context);
		}
		return instance;
	}

	public String getAddress(String key) {
		return addresses.get(key);
	}

	public String getGoldAddress() {
		return getAddress("Gold");
	}
}
