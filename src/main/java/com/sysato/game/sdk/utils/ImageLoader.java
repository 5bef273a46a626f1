/*
 * Loads bitmaps by URL through three tiers: an in-memory LRU cache sized to an eighth of the heap,
 * a 50 MB disk LRU cache, and an HTTP download. displayImageResized records the URL each ImageView
 * last asked for and answers from memory when it can; otherwise it runs loadBitmap on a shared
 * thread pool. loadBitmap tries the disk cache, then downloads into the disk cache and decodes
 * from there, and if that still yields nothing it decodes straight from the network. A main-looper
 * Handler sets each result only if the view still maps to the same URL.
 */
package com.sysato.game.sdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageLoader {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named ImageLoader#1, ImageLoader#2 and so on, in creation order.
            return new Thread(r, "ImageLoader#" + this.mCount.getAndIncrement());
        }
    };
    /**
     * Because the LinkedBlockingQueue is unbounded, extra tasks wait in the queue rather than
     * adding threads. So the pool runs CORE_POOL_SIZE threads (5 on a 4-processor device), and the
     * 10-second keep-alive only affects threads above that count.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, 10L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);

    private LruCache<String, Bitmap> mMemoryCache;
    private DiskLruCache mDiskCache;
    private Context mContext;
    private static ImageLoader sInstance = null;
    private final static String TAG = "ImageLoader";
    private HashMap<ImageView, String> mImageViewUrls;
    private boolean mDiskCacheDisabled = false;

    public ImageLoader(Context context) {
        mContext = context.getApplicationContext();
        // Budget is an eighth of the heap limit in KB: a 256 MB limit gives 262144 KB, so 32768.
        // sizeOf counts each bitmap in KB, so this limit is in KB too.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // getByteCount is converted to whole KB to match the cache limit; a 100x100
                // ARGB_8888 bitmap is 40000 bytes, which counts as 39.
                return bitmap.getByteCount() / 1024;
            }
        };
        File diskCacheDir = getDiskCacheDir(mContext, "bitmap");
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }

        // The disk cache is opened only when the directory reports usable space. Otherwise, or if
        // open throws, mDiskCache stays null and both disk helpers return null.
        if (getUsableSpace(diskCacheDir) > 0) {
            try {
                // App version 1, one value per entry, and eviction beyond 52428800 bytes.
                mDiskCache = DiskLruCache.open(diskCacheDir, 1, 1, 50 * 1024 * 1024);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lazily creates one shared instance; later calls ignore their context argument.
     */
    public static ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            return sInstance = new ImageLoader(context);
        }
        else {
            return sInstance;
        }
    }

    /**
     * The first bitmap stored under a key is kept, and a later one for the same key is dropped.
     */
    private void putMemCache(final String key, final Bitmap bitmap) {
        if (getMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    private Bitmap getMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImageResized(uri, imageView, 0, 0);
    }

    /**
     * The view's URL is recorded before any work so that the handler can discard a result for a
     * view that was rebound meanwhile. A memory hit is set at once on the calling thread. Width or
     * height 0 means decode at full size.
     */
    public void displayImageResized(final String url, final ImageView imageView, final int reqWidth,
            final int reqHeight) {
        if (mImageViewUrls == null) mImageViewUrls = new HashMap<>();
        mImageViewUrls.put(imageView, url);
        Bitmap bitmap = getMemCacheByUrl(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        else {
            Runnable loadBitmapTask = new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = loadBitmap(url, reqWidth, reqHeight);
                    if (bitmap != null) {
                        LoadedImage loadedImage = new LoadedImage(imageView, url, bitmap);
                        // Only non-null results are posted, and the view is touched only in
                        // mMainHandler on the main thread.
                        mMainHandler.obtainMessage(MESSAGE_UI_SET_IMAGE, loadedImage).sendToTarget();
                    }
                }
            };
            THREAD_POOL_EXECUTOR.execute(loadBitmapTask);
        }
    }

    /**
     * On the main thread the disk helpers throw a RuntimeException, which the catch below absorbs,
     * so only the direct download runs there.
     */
    public Bitmap loadBitmap(String url, int reqWidth, int reqHeight) {
        Bitmap bitmap = getMemCacheByUrl(url);
        if (bitmap != null) {
            Log.d(TAG, "loadBitmapFromMemCache,uri=" + url);
        }
        else {
            try {
                bitmap = loadBitmapFromDiskCache(url, reqWidth, reqHeight);
                if (bitmap != null) {
                    Log.d(TAG, "loadBitmapFromDiskCache,uri:" + url);
                    // loadBitmapFromDiskCache has already added this hit to the memory cache.
                    return bitmap;
                }
                bitmap = downloadToDiskCache(url, reqWidth, reqHeight);
                Log.d(TAG, "loadBitmapFromHttp,uri:" + url);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // While mDiskCacheDisabled is false, any null so far leads to a direct download, whose
            // bitmap is returned but not cached.
            if (bitmap == null && !mDiskCacheDisabled) {
                Log.d(TAG, "encounter error, DiskLruCache is not created.");
                bitmap = downloadBitmap(url);
            }
        }
        return bitmap;
    }

    private static final int MESSAGE_UI_SET_IMAGE = 0x01;
    /**
     * Bound to the main looper, so setImageBitmap runs on the UI thread whichever pool thread
     * posted the message.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UI_SET_IMAGE:
                    LoadedImage result = (LoadedImage) msg.obj;
                    ImageView imageView = result.view;
                    //  get original url
                    String uri = mImageViewUrls.get(imageView);
                    // A URL mismatch means the view was bound to another URL after this load
                    // began, so the older bitmap is dropped rather than shown.
                    if (uri != null) {
                        if (uri.equals(result.url)) {
                            imageView.setImageBitmap(result.bitmap);

                        }
                        else {
                            Log.w(TAG, "set bitmap in imageView,but url has changed,ignored");
                        }
                    }
                    else {
                        Log.w(TAG, "reset uri is empty");
                    }
                    break;
            }
        }
    };

    private ImageResizer mResizer = new ImageResizer();

    private Bitmap getMemCacheByUrl(String url) {
        // Memory and disk caches share this MD5 key, so a disk hit is promoted to memory under the
        // same name.
        String key = hashKey(url);
        return getMemCache(key);
    }

    private Bitmap loadBitmapFromDiskCache(String url, int reqWidth, int reqHeight)
            throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("can not visit netWork from uiThread.");
        }

        Bitmap bitmap = null;
        if (mDiskCache != null) {
            String key = hashKey(url);
            DiskLruCache.Snapshot snapshot = mDiskCache.get(key);
            if (snapshot != null) {
                // ImageResizer reads this descriptor twice, once for bounds and once for pixels.
                FileDescriptor fileDescriptor = ((FileInputStream) snapshot.getInputStream(0)).getFD();
                bitmap = mResizer.decodeSampledBitmap(fileDescriptor, reqWidth, reqHeight);
                snapshot.close();
                if (bitmap != null) {
                    putMemCache(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Decodes through loadBitmapFromDiskCache after the write, so the result is sampled to the
     * requested size and cached in memory.
     */
    private Bitmap downloadToDiskCache(String url, int reqWidth, int reqHeight) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("can not visit netWork from uiThread.");
        }
        if (mDiskCache == null) {
            return null;
        }
        String key = hashKey(url);
        // edit returns null while another edit of this key is open; the write is then skipped and
        // any existing entry is still read.
        DiskLruCache.Editor editor = mDiskCache.edit(key);
        if (editor != null) {
            OutputStream outputStream = editor.newOutputStream(0);
            // Only a complete download is committed, and abort discards a partial one.
            if (downloadToStream(url, outputStream)) {
                editor.commit();
            }
            else {
                editor.abort();
            }
            mDiskCache.flush();
        }
        return loadBitmapFromDiskCache(url, reqWidth, reqHeight);
    }

    /**
     * Copies the body byte by byte through 8 KB buffers and returns true only if the copy
     * finished. The finally block closes out, flushing its buffer, before the caller commits.
     */
    private boolean downloadToStream(String urlString, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            out = new BufferedOutputStream(outputStream, 8 * 1024);

            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return true;
        }
        catch (Exception e) {
            Log.e(TAG, "downloadBitmap failed." + e);
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Decodes the response at full size with no sampling or caching, and logs any error and
     * returns null.
     */
    private Bitmap downloadBitmap(String urlString) {
        Bitmap bitmap = null;
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch (Exception e) {
            Log.d(TAG, "Error in downloadBitmap:" + e);
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * The 16 MD5 bytes become 32 lowercase hex characters. If MD5 is unavailable, the decimal
     * String.hashCode is used instead.
     */
    private String hashKey(String key) {
        String cacheKey;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            cacheKey = toHexString(digest.digest());
        }
        catch (Exception e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a signed byte into 0..255. A byte of 0x0A gives "a", so a leading 0
            // keeps two digits per byte.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    // private methods

    private File getDiskCacheDir(Context context, String uniqueName) {
        boolean externalStorageAvailable = android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        final String cachePath;
        if (externalStorageAvailable) {
            cachePath = context.getExternalCacheDir().getPath();
        }
        else {
            cachePath = context.getCacheDir().getPath();
        }
        Log.d(TAG, "cache path = " + cachePath + File.separator + uniqueName);
        return new File(cachePath + File.separator + uniqueName);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private long getUsableSpace(File path) {
        // Before Gingerbread, StatFs block size times available blocks is computed, with a cast to
        // long first so the product is not limited to int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return path.getUsableSpace();
        }
        final StatFs stats = new StatFs(path.getPath());
        return (long) stats.getBlockSize() * stats.getAvailableBlocks();
    }

    /**
     * Carries a finished load to the main thread together with its URL, so the handler can compare
     * that URL with the view's current one.
     */
    private static class LoadedImage {
        public ImageView view;
        public String url;
        public Bitmap bitmap;

        public LoadedImage(ImageView view, String url, Bitmap bitmap) {
            this.view = view;
            this.url = url;
            this.bitmap = bitmap;
        }
    }
}
