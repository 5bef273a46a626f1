/*
 * Decodes a bitmap from a file descriptor at a power-of-two sample size close to a requested width
 * and height: a bounds-only pass reads the dimensions, computeSampleSize picks the factor, and a
 * second pass decodes the pixels.
 */
package com.sysato.game.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileDescriptor;

public class ImageResizer {
    public ImageResizer() {
    }

    public static Bitmap decodeSampledBitmap(FileDescriptor fd, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);

        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /**
     * Doubles while both half dimensions divided by the factor stay at or above the request. For
     * 1000x800 at 100x100 the halves are 500x400; factors 1, 2 and 4 pass, and at 8 the width
     * gives 62, so 8 is returned. Zero in either request means no sampling.
     */
    private static int computeSampleSize(final BitmapFactory.Options options, final int reqWidth,
            final int reqHeight) {
        int sampleSize = 1;
        if (reqWidth == 0 || reqHeight == 0) {
            return sampleSize;
        }

        final int width = options.outWidth;
        final int height = options.outHeight;
        Log.d("ImageResizer", "origin,w=" + width + "h=" + height);
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / sampleSize) >= reqHeight
                    && (halfWidth / sampleSize) >= reqWidth) {
                sampleSize *= 2;
            }
        }
        Log.d("ImageResizer", "sampleSize:" + sampleSize);
        return sampleSize;
    }
}
