/*
 * Checks that FileUtils.getFileByte returns null, not a partial array, when the stream fails part
 * way through.
 */
package com.fenvatia.imdemo.util.phoneview;

import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading a whole file or download into bytes. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void streamThatBreaksPartWayGivesNoBytes() {
		// Any read throws, standing for a connection that drops.
		InputStream broken = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		};
		// One hundred bytes read fine, and then the next read fails.
		InputStream in = new SequenceInputStream(new ByteArrayInputStream(new byte[100]), broken);
		assertNull(new FileUtils().getFileByte(in));
	}
}
