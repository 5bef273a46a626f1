/*
 * Checks MessageDigestUtils: MD5 and SHA-1 of "abc" as lowercase hex, a Base64 round trip, and
 * null out for null in on all four methods.
 */
package com.sysato.game.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDigestUtilsTest {

	@Test
	public void hashesAndBase64RoundTripsAndAnswersNullForNull() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MessageDigestUtils.md5("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", MessageDigestUtils.sha1("abc"));
		// These bytes use both non-alphanumeric Base64 characters: 0xFB 0xFF 0x00 splits into
		// 6-bit groups 62, 63, 60, 0, giving "+/8A", and 'a' alone, padded, gives "YQ==".
		byte[] bytes = {(byte) 0xFB, (byte) 0xFF, 0, 'a'};
		String encoded = MessageDigestUtils.base64Encoder(bytes);
		// trim lets the encoder end its text with a line break.
		assertEquals("+/8AYQ==", encoded.trim());
		assertArrayEquals(bytes, MessageDigestUtils.base64Decoder(encoded));
		assertNull(MessageDigestUtils.md5(null));
		assertNull(MessageDigestUtils.sha1(null));
		assertNull(MessageDigestUtils.base64Encoder(null));
		assertNull(MessageDigestUtils.base64Decoder(null));
	}
}
