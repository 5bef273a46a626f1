/*
 * Builds a raw nine-patch PNG in memory, with a one-pixel border marking the stretch and content
 * areas. It checks that NinePatchUtils.decodeNinePatch strips the border and attaches a chunk
 * Android accepts. It then checks that readPaddingFromChunk turns that chunk back into padding.
 */
package com.sysato.game.sdk.utils;

import static org.junit.Assert.*;

import android.graphics.*;

import java.io.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NinePatchUtilsTest {

	@Test
	public void trimsARawNinePatchAndBuildsItsChunkAndPadding() throws Exception {
		// 10x10 raw: stretch x 2..5 and y 1..6, content x 1..6 and y 2..5 of the 8x8 inside.
		Bitmap raw = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// On the border, bottom x 2..7 and left y 2..7 are black, as are top x 3..6 and right y
		// 3..6. Less the one-pixel border, these are the ranges in the comment above. The red
		// diagonal fills the inside.
		for (int i = 1; i < 9; i++) {
			raw.setPixel(i, 9, i >= 2 && i <= 7 ? Color.BLACK : 0);
			raw.setPixel(0, i, i >= 2 && i <= 7 ? Color.BLACK : 0);
			raw.setPixel(i, 0, i >= 3 && i <= 6 ? Color.BLACK : 0);
			raw.setPixel(9, i, i >= 3 && i <= 6 ? Color.BLACK : 0);
			raw.setPixel(i, i, Color.RED);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		raw.compress(Bitmap.CompressFormat.PNG, 100, png);

		Bitmap bitmap = NinePatchUtils.decodeNinePatch(new ByteArrayInputStream(png.toByteArray()));
		assertEquals(8, bitmap.getWidth());
		// The red pixel at raw (1,1) is now at (0,0), so exactly one border pixel was trimmed from
		// each side.
		assertEquals(Color.RED, bitmap.getPixel(0, 0));
		byte[] chunk = bitmap.getNinePatchChunk();
		assertTrue(NinePatch.isNinePatchChunk(chunk));
		// x divs 2, 6; y divs 1, 7; 3 x 3 regions
		assertArrayEquals(new byte[]{2, 2, 9}, new byte[]{chunk[1], chunk[2], chunk[3]});
		// Reads the first byte of each four-byte div entry. Div ends are exclusive, so stretch x
		// 2..5 gives the pair 2, 6.
		assertArrayEquals(new byte[]{2, 6, 1, 7}, new byte[]{chunk[32], chunk[36], chunk[40], chunk[44]});
		Rect padding = new Rect();
		NinePatchUtils.readPaddingFromChunk(chunk, padding);
		// Padding is the distance from each edge of the 8-pixel inside to the content range: left
		// 1, top 2, right 8 - 7 = 1, bottom 8 - 6 = 2.
		assertEquals(new Rect(1, 2, 1, 2), padding);
	}
}
