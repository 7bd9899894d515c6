package net.lordarel.dataaccess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.lordarel.helpers.App;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;

/**
 * Utility {@link Class} to get {@link Bitmap} images from the local file cache, or
 * retrieve them off the network.
 * 
 */
public class ImageAccess {

    public static final String TAG = ImageAccess.class.getName();
    /**
     * The counter lives on the instance, not the call, and getImage resets it to 1 before each
     * phase.
     */
    private volatile int attempts = 1;
    /**
     * Each phase, disk and then network, makes at most this many attempts.
     */
    private int maxAttempts = 2;
    private static ImageAccess instance;

    private Handler handler;

    private ImageAccess() {
        // Bound to the main looper, so every completion Runnable posted here runs on the UI
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static ImageAccess get() {
        if (instance == null) {
            instance = new ImageAccess();
        }
        return instance;
    }

    /**
     * A separate instance has its own attempt counter and limit, so changing its limit does not
     * touch the shared one.
     */
    public static ImageAccess newInstance() {
        return new ImageAccess();
    }

    /**
     * Get a {@link Bitmap} image from the cache if it exists,
     * otherwise retrieve it off the network.
     * <p/>
     * If it needs to be retrieved off the network, this method will hang (on the calling thread) until it
     * is fully retrieved, wrote to file system, and then loaded into the bitmap factory.
     *
     * @param url URL of the image to retrieve.
     * @return {@link Bitmap} image, or null.
     */
    public Bitmap getImage(final String url) {
        Bitmap draw = null;
        if (Utils.isEmpty(url)) {
            return draw;
        }
        this.attempts = 1;
        // The cache file is named after the URL's hash code, e.g. "a" hashes to 97 and is stored
        // as ".../97". URLs with equal hash codes map to the same file, and a negative hash gives
        // a name starting with "-".
        final String filename = String.valueOf(url.hashCode());
        final String path = App.get().getCacheDir().getAbsolutePath();
        final String fullPath = Strings.build(new String[]{path, "/", filename});
        long start = 0; // start open image time
        try {
            if (ImageAccess.exists(url)) {
                start = System.currentTimeMillis();
                // With the default limit of 2, attempts goes 1 to 2 to 3, so the file is decoded
                // at most twice.
                while (draw == null && this.attempts <= this.maxAttempts) { // try to open cached file
                    this.attempts++;
                    draw = BitmapFactory.decodeFile(fullPath);
                }
                Log.v(TAG, Strings.build(
                        new String[]{"Transaction Duration (Disk-Image): ", String.valueOf(System.currentTimeMillis()
                                - start), "ms -> ", url}));
            }
            // Reset so the network phase gets its full number of attempts even after disk decoding
            // used them up.
            this.attempts = 1;
            // The network is tried only when nothing was decoded from disk. Each successful
            // retrieval also rewrites the cache file.
            if (draw == null && Utils.isNetworkUp()) { // couldn't open cached file
                while (draw == null && this.attempts <= this.maxAttempts) { // pull down, cache and decode the image
                    this.attempts++;
                    draw = ImageAccess.retrieveFile(url);
                }
            }
        } catch (java.lang.OutOfMemoryError oom) {
            // After an OutOfMemoryError, draw keeps whatever it held before the failing decode,
            // which is null unless an earlier attempt succeeded.
            System.gc();
            Log.e(TAG, "OOM Exception getting image: " + url, oom);
        }
        return draw;
    }

    /**
     * imagesRetrieved is posted once, after every URL has reported, whether or not its download
     * worked. Duplicate URLs are fetched and counted separately. With an empty list nothing
     * reports, so imagesRetrieved is never posted.
     */
    public void put(final List<String> urls, final boolean fork, final Runnable imagesRetrieved) {
        final AtomicInteger count = new AtomicInteger(0);
        final Runnable imageRetrieved = new Runnable() {

            @Override
            public void run() {
                // Runs on the main thread, because each single put posts this Runnable through the
                // handler.
                count.getAndIncrement();
                if (count.get() == urls.size()) {
                    ImageAccess.this.handler.post(imagesRetrieved);
                }
            }
        };
        for (final String url : urls) {
            this.put(url, fork, imageRetrieved);
        }
    }

    public void put(final String url, final boolean fork, final Runnable imageRetrieved) {
        // With fork each URL gets its own thread. Without it the download blocks the caller.
        if (fork) {
            final Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    ImageAccess.retrieveFile(url);
                    if (imageRetrieved != null) {
                        ImageAccess.this.handler.post(imageRetrieved);
                    }
                }
            };
            final String threadName = Strings.build(new String[]{TAG, "->put() for url: ", url});
            ThreadFactory.newThread(runnable, threadName).start();
        } else {
            ImageAccess.retrieveFile(url);
            if (imageRetrieved != null) {
                this.handler.post(imageRetrieved);
            }
        }
    }

    /**
     * Pull the bitmap file down from the server and write it to the file system.
     *
     * @param url URL of the bitmap to pull.
     * @return The {@link Bitmap} representing this file, or Null.
     */
    private static Bitmap retrieveFile(final String url) {
        // Returns null for an empty URL, no response body, undecodable bytes or any exception. The
        // cache is written only after a successful decode.
        Bitmap bmp = null;
        if (Utils.isEmpty(url)) {
            return bmp;
        }
        try {
            final long start = System.currentTimeMillis();
            final byte[] data = HttpClient.get().getBinary(url);
            Log.v(TAG, Strings.build(new String[]{"Transaction Duration (Network-Image): ",
                    String.valueOf(System.currentTimeMillis() - start), "ms -> ", url}));
            if (data == null) {
                return null;
            }
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Lets the system reclaim the pixel memory under pressure on platform versions that
            // honour this option.
            options.inPurgeable = true;
            bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bmp == null) {
                return null;
            }
            // Write errors are logged inside writeFile, so the decoded bitmap is returned even
            // when caching fails.
            ImageAccess.writeFile(url, bmp);
            return bmp;
        } catch (java.lang.OutOfMemoryError oom) {
            System.gc();
            Log.e(TAG, "OOM Exception retrieving image: " + url, oom);
        } catch (final Exception e) {
            Log.e(TAG, "Exception retrieving image", e);
        }
        return null;
    }

    /**
     * Writes the bitmap as PNG to the cache file derived from the image URL.
     *
     * @param imageUrl URL the cache file name is derived from.
     * @param bmp Bitmap to write.
     */
    private static void writeFile(final String imageUrl, final Bitmap bmp) {
        final String filename = String.valueOf(imageUrl.hashCode());
        final String path = App.get().getCacheDir().getAbsolutePath();
        final String fullPath = Strings.build(new String[]{path, "/", filename});
        final File bitmapFp = new File(fullPath);
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(bitmapFp);
            // PNG is lossless, so the quality argument of 0 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 0, fOut);
            fOut.close();
        } catch (final Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Returns the local cache path of the image, downloading it first if it is not cached yet.
     *
     * @param imageUrl URL of the image.
     * @return Full local file path, or null if the image can't be stored or decoded.
     */
    public static String getImagePath(final String imageUrl) {
        // Fetches the image as a bitmap and re-encodes it as PNG, not through retrieveFile. Any
        // exception, including a null bitmap or null URL, yields null.
        final HttpClient httpClient = HttpClient.get();
        String fullPath = null;
        try {
            final String filename = String.valueOf(imageUrl.hashCode());
            final String path = App.get().getCacheDir().getAbsolutePath();
            fullPath = Strings.build(new String[]{path, "/", filename});
            final File bitmapFp = new File(fullPath);
            if (!bitmapFp.exists()) {
                final URL url = new URL(imageUrl);
                final Bitmap img = httpClient.getImageBitmap(url);
                if (img == null) {
                    return null;
                }
                final FileOutputStream fOut = new FileOutputStream(bitmapFp);
                final boolean success = img.compress(Bitmap.CompressFormat.PNG, 0, fOut);
                if (!success) {
                    fOut.close();
                    fullPath = null;
                } else {
                    fOut.close();
                }
            } else {
                // Try to decode the file
                final Bitmap test = BitmapFactory.decodeFile(fullPath);
                // A cached file that cannot be decoded makes the result null but stays on disk.
                if (test == null) {
                    fullPath = null;
                }
            }
        } catch (final Exception e) {
            Log.e(TAG, "", e);
            return null;
        }
        return fullPath;

    }

    /**
     * @param imageUrl URL of the image.
     * @return true if the image is in the local cache.
     */
    public static boolean exists(final String imageUrl) {
        // Only checks that the file is present, not that it decodes. A null URL throws.
        final String filename = String.valueOf(imageUrl.hashCode());
        final String path = App.get().getCacheDir().getAbsolutePath();
        final String fullPath = Strings.build(new String[]{path, "/", filename});
        return new File(fullPath).exists();
    }

    /**
     * Attempts to decode an image at a specified path, and return a bitmap.
     *
     * @param filePath Full local file path of image.
     * @return Bitmap image, or null.
     */
    public static Bitmap getImageByPath(final String filePath) {
        // BitmapFactory returns null when the file is missing or cannot be decoded.
        final Bitmap bmp = BitmapFactory.decodeFile(filePath);
        return bmp;
    }

    /**
     * Purges the livestream directory inside the cache directory.
     */
    public static void clearLivestreamCache() {
        // Deletes only the direct children. A non-empty subdirectory cannot be deleted, and then
        // the livestream directory itself stays too.
        final String path = App.get().getCacheDir() + "/livestream";
        final File dir = new File(path);
        if (dir.isDirectory()) {
            final String[] children = dir.list();
            if (children != null && children.length > 0) {
                for (final String element : children) {
                    final File file = new File(path + "/" + element);
                    file.delete();
                }
            }
            dir.delete();
        }
    }

    /**
     * Purges the entire cache directory on the file system.
     */
    public static void clearCache() {
        // Same single-level purge as clearLivestreamCache. The cache directory itself is removed
        // only when it ends up empty.
        final String path = App.get().getCacheDir().getAbsolutePath();
        final File dir = new File(path);
        if (dir.isDirectory()) {
            final String[] children = dir.list();
            if (children != null && children.length > 0) {
                for (final String element : children) {
                    final File file = new File(path + "/" + element);
                    file.delete();
                }
            }
            dir.delete();
        }
    }

    /**
     * A value below 1 stops both retry loops from running, so getImage then always returns null.
     */
    public void setMaxAttempts(int max) {
        this.maxAttempts = max;
    }

}
