/*
 * decodeNinePatch decodes the stream and has buildNinePatchChunk turn the one-pixel marker border
 * into a chunk. If the platform accepts the chunk, it crops the border and stores the chunk. The
 * chunk is a 32-byte header followed by little-endian ints: x divs, y divs, then one entry per
 * region. The header holds the counts in bytes 1 to 3 and left, right, top and bottom padding at
 * offsets 12, 16, 20 and 24.
 */
package com.sysato.game.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Decodes raw nine-patch images by building the nine-patch chunk from the
 * marker pixels and attaching it to the trimmed bitmap through reflection.
 */
public class NinePatchUtils {
    /**
     * An invalid chunk returns the decoded bitmap with its border still present; a missing or
     * inaccessible field returns null.
     */
    public static Bitmap decodeNinePatch(InputStream is) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        byte[] chunk = buildNinePatchChunk(bitmap);
        if (NinePatch.isNinePatchChunk(chunk)) {
            try {
                // creates a new bitmap with 1 pix
                // trimmed from all the edges
                Bitmap source = bitmap;
                // Removing one pixel from each side strips the markers, so 52x40 becomes 50x38;
                // the source is then recycled.
                bitmap =
                        Bitmap.createBitmap(source, 1, 1, source.getWidth() - 2,
                                source.getHeight() - 2);
                source.recycle();
                Field field = bitmap.getClass().getDeclaredField("mNinePatchChunk");
                field.setAccessible(true);
                // sets the chunk inside the trimmed bitmap
                field.set(bitmap, chunk);
            }
            catch (NoSuchFieldException e) {
                bitmap = null;
            }
            catch (IllegalAccessException e) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Reads left, right, top and bottom from the same offsets that writePaddingToChunk fills.
     */
    public static void readPaddingFromChunk(byte[] chunk, Rect rect) {
        rect.left = readIntFromChunk(chunk, 0 + 3 * 4);
        rect.right = readIntFromChunk(chunk, 0 + 4 * 4);
        rect.top = readIntFromChunk(chunk, 0 + 5 * 4);
        rect.bottom = readIntFromChunk(chunk, 0 + 6 * 4);
    }

    public static byte[] buildNinePatchChunk(Bitmap bitmap) throws IOException {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Reserves the header, which is patched once the divs and colors are known.
        for (int i = 0; i < 32; ++i) {
            os.write(0);
        }
        int[] dataX = new int[width - 2];
        bitmap.getPixels(dataX, 0, width, 1, 0, width - 2, 1);
        // A run touching an edge leaves no region on that side, so each such flag removes one
        // region below.
        boolean isFirstPixelBlackX = dataX[0] == 0xFF000000;
        boolean isLastPixelBlackX = dataX[dataX.length - 1] == 0xFF000000;
        int colorX = 0;
        int countX = 0;
        // Every color change writes its index as a div. A 10-pixel row that is black at 3..6
        // writes 3 and 7.
        for (int i = 0; i < dataX.length; i++) {
            if (colorX != dataX[i]) {
                ++countX;
                writeInt(os, i);
                colorX = dataX[i];
            }
        }
        if (isLastPixelBlackX) {
            ++countX;
            writeInt(os, dataX.length);
        }
        // Regions are divs plus one, minus edge runs. Divs 3 and 7 give 3 regions, while a run
        // over 0..4 writes divs 0 and 5 and leaves 2.
        int regionsX = countX + 1;
        if (isFirstPixelBlackX) {
            --regionsX;
        }
        if (isLastPixelBlackX) {
            --regionsX;
        }
        int[] dataY = new int[height - 2];
        // Stride 1 and width 1 read the left column, one pixel per row, without the corners.
        bitmap.getPixels(dataY, 0, 1, 0, 1, 1, height - 2);
        boolean isFirstPixelBlackY = dataY[0] == 0xFF000000;
        boolean isLastPixelBlackY = dataY[dataY.length - 1] == 0xFF000000;
        int colorY = 0;
        int countY = 0;
        for (int i = 0; i < dataY.length; i++) {
            if (colorY != dataY[i]) {
                ++countY;
                writeInt(os, i);
                colorY = dataY[i];
            }
        }
        if (isLastPixelBlackY) {
            ++countY;
            writeInt(os, dataY.length);
        }

        int regionsY = countY + 1;
        if (isFirstPixelBlackY) {
            --regionsY;
        }
        if (isLastPixelBlackY) {
            --regionsY;
        }
        // Each region gets the value 1, so 3 by 3 regions write 9 ints.
        int colorSize = regionsX * regionsY;
        for (int i = 0; i < colorSize; i++) {
            writeInt(os, 0x00000001);
        }

        byte[] ninePatchChunk = os.toByteArray();
        // Only the low 8 bits of each count fit in its header byte.
        ninePatchChunk[0] = 0x01;
        ninePatchChunk[1] = (byte) countX;
        ninePatchChunk[2] = (byte) countY;
        ninePatchChunk[3] = (byte) colorSize;
        writePaddingToChunk(bitmap, ninePatchChunk);
        return ninePatchChunk;
    }

    /**
     * Left or top padding is the index of the first black marker in the bottom row or right
     * column; right or bottom is the distance from the last black marker to the end. A 10-pixel
     * bottom row black at 2..7 gives 2 and 2, and with no black pixel the slots stay 0.
     */
    private static void writePaddingToChunk(Bitmap bitmap, byte[] ninePatchChunk) {
        int[] pixels = new int[bitmap.getWidth() - 2];
        int pos = 0;
        bitmap.getPixels(pixels, 0, pixels.length, 1, bitmap.getHeight() - 1, pixels.length, 1);
        for (pos = 0; pos < pixels.length; pos++) {
            if (0xFF000000 == pixels[pos]) {
                putIntToChunk(ninePatchChunk, 12, pos);
                break;
            }
        }
        for (pos = pixels.length - 1; pos >= 0; pos--) {
            if (0xFF000000 == pixels[pos]) {
                putIntToChunk(ninePatchChunk, 16, pixels.length - pos - 1);
                break;
            }
        }
        pixels = new int[bitmap.getHeight() - 2];
        pos = 0;
        bitmap.getPixels(pixels, 0, 1, bitmap.getWidth() - 1, 1, 1, pixels.length);
        for (pos = 0; pos < pixels.length; pos++) {
            if (0xFF000000 == pixels[pos]) {
                putIntToChunk(ninePatchChunk, 20, pos);
                break;
            }
        }
        for (pos = pixels.length - 1; pos >= 0; pos--) {
            if (0xFF000000 == pixels[pos]) {
                putIntToChunk(ninePatchChunk, 24, pixels.length - pos - 1);
                break;
            }
        }
    }

    /**
     * Writes the given integer to the stream with little endian byte order.
     */
    private static void writeInt(OutputStream os, int n) throws IOException {
        os.write(0xFF & (n >> 0));
        os.write(0xFF & (n >> 8));
        os.write(0xFF & (n >> 16));
        os.write(0xFF & (n >> 24));
    }

    /**
     * Same little-endian order as writeInt, but into fixed header offsets.
     */
    private static void putIntToChunk(byte[] data, int offset, int value) {
        data[offset + 0] = (byte) (0xFF & (value >> 0 * 8));
        data[offset + 1] = (byte) (0xFF & (value >> 1 * 8));
        data[offset + 2] = (byte) (0xFF & (value >> 2 * 8));
        data[offset + 3] = (byte) (0xFF & (value >> 3 * 8));
    }

    /**
     * Masking each byte with 0xFF prevents sign extension before shifting.
     */
    private static int readIntFromChunk(byte[] data, int offset) {
        return (data[offset + 0] & 0xFF) << 0 * 8 | ((data[offset + 1] & 0xFF) << 1 * 8)
                | ((data[offset + 2] & 0xFF) << 2 * 8) | ((data[offset + 3] & 0xFF) << 3 * 8);
    }
}
