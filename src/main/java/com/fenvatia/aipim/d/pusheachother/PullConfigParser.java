/*
 * Turns a UTF-8 XML config stream into a PushEachOtherConfig using a pull parser. VersionCode sets
 * the version, each App start tag creates a new App that the following Name, LogoUrl, Description
 * and ApkUrl tags fill, and the App end tag appends it to the list. Tags not named here are
 * skipped, and parse errors propagate to the caller.
 */
package com.fenvatia.aipim.d.pusheachother;

import android.util.Xml;

import com.fenvatia.aipim.d.pusheachother.model.App;
import com.fenvatia.aipim.d.pusheachother.model.PushEachOtherConfig;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class PullConfigParser {
	private static final String EVENT_SOFTWARE_LSIT = "SoftwareList";
	private static final String EVENT_VERSION_CODE = "VersionCode";
	private static final String EVENT_APP = "App";
	private static final String EVENT_NAME = "Name";
	private static final String EVENT_LOGO_URL = "LogoUrl";
	private static final String EVENT_DESCRIPTION = "Description";
	private static final String EVENT_APK_URL = "ApkUrl";
	
	public static PushEachOtherConfig parse(InputStream  is) throws Exception{
		PushEachOtherConfig info = new PushEachOtherConfig();
		XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(is, "UTF-8");               //设置输入流 并指明编码方式
		App currentApp = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if (name.equals(EVENT_SOFTWARE_LSIT)) {
					// the list's children are read as they come
				} else if (name.equals(EVENT_VERSION_CODE)) {
					// Moves to the element's text; an empty element yields its end tag instead,
					// whose text is null, so parseInt throws.
					parser.next();
					info.setVersionCode(Integer.parseInt(parser.getText()));
				} else if (name.equals(EVENT_APP)) {
					currentApp = new App();
				} else if (name.equals(EVENT_NAME)) {
					parser.next();
					currentApp.setName(parser.getText());
				} else if (name.equals(EVENT_LOGO_URL)) {
					parser.next();
					currentApp.setLogoUrl(parser.getText());
				} else if (name.equals(EVENT_DESCRIPTION)) {
					parser.next();
					currentApp.setDescription(parser.getText());				
				} else if (name.equals(EVENT_APK_URL)) {
					parser.next();
					currentApp.setApkUrl(parser.getText());					
				}
				
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals(EVENT_APP)) {
					info.getPushApp().add(currentApp);
				}
				break;
			}
			eventType = parser.next();
		}
		return info;
	}
}
