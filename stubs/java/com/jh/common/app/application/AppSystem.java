// Stand-in for the maker's framework class com.jh.common.app.application.AppSystem: the app's
// settings kept in src/main/assets files; readXMLFromAssets gives the text of the first element
// named key, e.g. <appId>...</appId> in appId.xml.
package com.jh.common.app.application;

import android.content.Context;
import android.util.Xml;

import com.jh.common.application.PublicApplication;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;

public class AppSystem {

	private static AppSystem instance;

	private String appId;

	public static synchronized AppSystem getInstance() {
		if (instance == null) {
			instance = new AppSystem();
		}
		return instance;
	}

	public synchronized String getAppId() {
		if (appId == null) {
			appId = readXMLFromAssets("appId.xml", "appId");
		}
		return appId;
	}

	/** The text of the first element named key in the asset fileName, or null if there is none. */
	public String readXMLFromAssets(String fileName, String key) {
		Context context = PublicApplication.getAppContext();
		if (context == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && key.equals(parser.getName())) {
					return parser.nextText().trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}
}
