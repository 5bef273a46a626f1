/*
 * Lays out the feedback chat bubbles and type grid at a width of 720 px. It checks the bubbles'
 * backgrounds and edge gaps, where the grid's cells fall, and which icon has the selected color
 * before and after a tap.
 */
package com.sysato.game.sdk.feedback;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class FeedbackViewsTest {
	@Test
	public void bubblesAndGridLayOutWithImagesAndTapSelectsType() {
		ChatBubbleLeft left = new ChatBubbleLeft(RuntimeEnvironment.getApplication());
		left.bubbleText.setText("Hello");
		ChatBubbleRight right = new ChatBubbleRight(left.getContext());
		layout(left);
		layout(right);
		assertEquals(24, left.bubbleText.getBackground().getIntrinsicWidth());
		assertEquals(24, right.bubbleText.getBackground().getIntrinsicWidth());
		// The right bubble mirrors the left: 45 px from its edge, so its right is 720 - 45 = 675.
		assertEquals(45, left.bubbleText.getLeft());
		assertEquals(720 - 45, right.bubbleText.getRight());

		FeedbackTypeGrid grid = new FeedbackTypeGrid(left.getContext());
		layout(grid);
		// Child 4 at x 240 on a lower row fits three cells of 240 across 720.
		assertEquals(240, grid.getChildAt(4).getLeft());
		assertTrue(grid.getChildAt(4).getTop() > 0);
		assertEquals("Question", ((TextView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals(0xFFFF9800, pixel(grid, 0)); // selected
		// Tapping child 2 makes selectedIndex 3 and moves the selected color from child 0 to child
		// 2.
		grid.getChildAt(2).performClick();
		assertEquals(3, grid.selectedIndex);
		assertEquals(0xFFFF9800, pixel(grid, 2));
		assertEquals(0xFF9E9E9E, pixel(grid, 0));
	}

	private static void layout(View view) {
		// A height spec of 0 has mode UNSPECIFIED, so each view takes the height it asks for.
		view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	private static ImageView icon(FeedbackTypeGrid grid, int i) {
		return (ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1);
	}

	private static int pixel(FeedbackTypeGrid grid, int i) {
		// One pixel of the icon's bitmap stands for its color.
		return ((BitmapDrawable) icon(grid, i).getDrawable()).getBitmap().getPixel(5, 5);
	}
}
