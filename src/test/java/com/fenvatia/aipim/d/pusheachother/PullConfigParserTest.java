/*
 * Parses a one-app SoftwareList from UTF-8 bytes and checks the version code and the app's name
 * and apkUrl.
 */
package com.fenvatia.aipim.d.pusheachother;

import static org.junit.Assert.assertEquals;

import com.fenvatia.aipim.d.pusheachother.model.PushEachOtherConfig;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The recommended-apps config as CacheController reads it, written without whitespace between tags. */
@RunWith(RobolectricTestRunner.class)
public class PullConfigParserTest {

	@Test
	public void firstChildOfTheListAndOfAnAppIsRead() throws Exception {
		// No whitespace between tags, so each element's first child is its text or the next
		// element directly.
		String xml = "<SoftwareList><VersionCode>3</VersionCode><App><Name>扫描</Name><ApkUrl>a.apk</ApkUrl></App></SoftwareList>";
		PushEachOtherConfig config = PullConfigParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals(3, config.getVersionCode());
		assertEquals(1, config.getPushApp().size());
		// The app's name and apkUrl are read as private fields by reflection.
		assertEquals("扫描", ReflectionHelpers.getField(config.getPushApp().get(0), "name"));
		assertEquals("a.apk", ReflectionHelpers.getField(config.getPushApp().get(0), "apkUrl"));
	}
}
