/*
 * Serves a PNG from a local HTTP server and checks ImageLoader against it. The first view for a
 * URL is filled from the network; a second view for the same URL gets the same Bitmap from the
 * cache; two different URLs requested together each load. The loader posts its results to the main
 * thread, so the test idles the main looper in a loop until the drawables are set.
 */
package com.sysato.game.sdk.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.nio.file.*;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	@Test
	public void displaysServedImageThenTakesItFromCache() throws Exception {
		final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/bubble_right.png"));
		// Counts requests, so a cache hit can be told apart from a second download.
		final AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system choose a free loopback port, which is read back when the URL is
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/icon.png", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
		ImageView first = new ImageView(context);
		ImageLoader.getInstance(context).displayImage(url, first);
		// Up to 500 rounds of idling plus a 10 ms sleep, about five seconds, for the background
		// load to post its result.
		for (int i = 0; i < 500 && first.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// (Robolectric's decoder closes the cached file after the bounds pass: pixels not checked)
		assertNotNull(first.getDrawable());
		ImageView second = new ImageView(context);
		ImageLoader.getInstance(context).displayImage(url, second);
		// The second display is answered at once with the very same Bitmap, and requests stays at
		// 1.
		assertSame(((BitmapDrawable) first.getDrawable()).getBitmap(),
				((BitmapDrawable) second.getDrawable()).getBitmap());
		assertEquals(1, requests.get());

		// Several views asked for at once, as a list does: each gets its own image.
		ImageView a = new ImageView(context), b = new ImageView(context);
		// The query strings make the URLs distinct, so both views miss the cache and load at the
		// same time.
		ImageLoader.getInstance(context).displayImage(url + "?a", a);
		ImageLoader.getInstance(context).displayImage(url + "?b", b);
		for (int i = 0; i < 500 && (a.getDrawable() == null || b.getDrawable() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull(a.getDrawable());
		assertNotNull(b.getDrawable());
		// Stops the server with no delay.
		server.stop(0);
	}
}
