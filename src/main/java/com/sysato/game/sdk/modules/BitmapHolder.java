package com.sysato.game.sdk.modules;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Carries a picture in a message's data.
 */
public class BitmapHolder implements Serializable {
	public transient Bitmap bitmap;
}
