/*
 * Loads an image for a view on a pool of three threads and hands it to the view on the UI thread.
 * loadBitmap records the URL each view asked for last. It answers at once from the shared cache or
 * for an empty URL; otherwise it queues a task that loads, scales, adds a reflection and caches
 * the bitmap before finish is posted back. finish compares the view's recorded URL with the
 * answered one, so a slow answer for a reused view does not overwrite a newer one.
 */
package net.lordarel.dataaccess;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;

/**
 * Loads images into views off the UI thread, through {@link ImageAccess} (which keeps them on
 * disk), and keeps the decoded bitmaps of all managers in one memory cache. A view shows the
 * image it asked for last: the answer of an older request for the same view is dropped.
 */
public class BitmapManager {
	public static final String TAG = BitmapManager.class.getName();
	private static final int THREADS = 3;
	private static final int FADE_MILLIS = 300;

	/**
	 * Up to an eighth of the heap, counted in bytes.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts bytes so that the limit, set in bytes, holds: a 300 by 300 bitmap at four
			// bytes per pixel costs 1200 × 300 = 360000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * What to load, into which view, and how.
	 */
	public static class Parameters {
		public final String url;
		/**
		 * An ImageView gets the bitmap as its image, any other view as its background.
		 */
		public View view;
		/**
		 * Scales the bitmap to this size when set.
		 */
		public Point size;
		public ImageView.ScaleType scaleType;
		/**
		 * Above 0, that share of the image's height is added below it as a fading reflection.
		 */
		public float reflectionPercentage;
		public boolean fadeImageIn = true;
		/**
		 * Holds the view strongly; by default it is held weakly, so a view gone meanwhile is
		 * skipped.
		 */
		public boolean strongReference;
		/**
		 * Sets the image even when the view has asked for another one since.
		 */
		public boolean setImageEagerly;
		/**
		 * Runs on the UI thread when loading has ended, with success set.
		 */
		public Runnable imageFinished;
		public boolean success;

		/**
		 * Set by loadBitmap when strongReference is off; getView needs it, so such parameters must
		 * pass through loadBitmap first.
		 */
		private WeakReference<View> weakView;

		public Parameters(String url, View view) {
			this.url = url;
			this.view = view;
		}

		/**
		 * The key holds URL, size and reflection share, so one image at two sizes, or with and
		 * without reflection, takes two entries.
		 */
		private String cacheKey() {
			return size == null ? Strings.build(url, "|", String.valueOf(reflectionPercentage)) : Strings.build(url, "|", String.valueOf(size.x), "x",
					String.valueOf(size.y), "|", String.valueOf(reflectionPercentage));
		}

		private View getView() {
			return strongReference ? view : weakView.get();
		}
	}

	private final String name;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Last URL asked for by each view; weak keys let a view be collected. Locked on itself because
	 * loadBitmap runs on the caller's thread and finish on the UI thread.
	 */
	private final Map<View, String> requested = new WeakHashMap<View, String>();
	private final LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>();
	/**
	 * Three threads at most; further tasks wait in queue, which this class trims and clears
	 * directly.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(THREADS, THREADS, 10, TimeUnit.SECONDS, queue);
	/**
	 * Most requests waiting; 0 for no limit.
	 */
	private int queueRestriction;

	/**
	 * The name only tells the managers apart in logs.
	 */
	public BitmapManager(String name) {
		this.name = name;
	}

	/**
	 * Keeps at most max requests waiting; a new one then pushes out the oldest.
	 */
	public void setQueueRestriction(int max) {
		queueRestriction = max;
	}

	public void loadBitmap(final Parameters params) {
		if (!params.strongReference) {
			// The view field is cleared so these parameters no longer keep the view alive.
			params.weakView = new WeakReference<View>(params.view);
			params.view = null;
		}
		View view = params.getView();
		// Recorded before any answer, so even an immediate answer finds its URL current, and any
		// older request for this view turns stale.
		if (view != null) {
			synchronized (requested) {
				requested.put(view, params.url);
			}
		}
		// An empty URL finishes at once with no bitmap: success is false, the view keeps its
		// image, and imageFinished still runs.
		if (Utils.isEmpty(params.url)) {
			finish(params, null);
			return;
		}
		Bitmap cached = cache.get(params.cacheKey());
		if (cached != null) {
			finish(params, cached);
			return;
		}
		if (queueRestriction > 0) {
			// Example with a limit of 5 and 5 waiting: the oldest is dropped, then this one makes
			// 5 again. Dropped requests never reach finish, so their imageFinished never runs.
			while (queue.size() >= queueRestriction && queue.pollFirst() != null) {
				// the oldest waiting request is dropped
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = load(params);
				// Failed loads are not cached, so the next request for them tries again.
				if (bitmap != null)
					cache.put(params.cacheKey(), bitmap);
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish(params, result);
					}
				});
			}
		});
	}

	private Bitmap load(Parameters params) {
		Bitmap bitmap = ImageAccess.newInstance().getImage(params.url);
		if (bitmap == null)
			return null;
		// Scaling comes before the reflection, so a 300 by 300 size with a share of 0.5 gives a
		// 300 by 450 bitmap.
		if (params.size != null && params.size.x > 0 && params.size.y > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, params.size.x, params.size.y, true);
		}
		if (params.reflectionPercentage > 0) {
			bitmap = withReflection(bitmap, params.reflectionPercentage);
		}
		return bitmap;
	}

	/**
	 * Runs on the UI thread, or on the caller's for the answers given at once.
	 */
	private void finish(Parameters params, Bitmap bitmap) {
		View view = params.getView();
		boolean current;
		synchronized (requested) {
			// Example: a view asked for A, then B. When A's answer arrives the view maps to B, so
			// A is not shown unless setImageEagerly is set.
			current = view != null && Utils.isEqual(requested.get(view), params.url);
		}
		params.success = bitmap != null;
		if (bitmap != null && view != null && (current || params.setImageEagerly)) {
			if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				if (params.scaleType != null)
					imageView.setScaleType(params.scaleType);
				imageView.setImageBitmap(bitmap);
			} else {
				view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
			}
			if (params.fadeImageIn) {
				AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(FADE_MILLIS);
				view.startAnimation(fadeIn);
			}
		}
		// Runs whether or not the image was set, even when the view is gone.
		if (params.imageFinished != null)
			params.imageFinished.run();
	}

	private static Bitmap withReflection(Bitmap original, float percentage) {
		int width = original.getWidth();
		int height = original.getHeight();
		// The share is a fraction: height 200 and 0.25 give 50 reflected rows and a 250-pixel
		// result.
		int reflectionHeight = (int) (height * percentage);
		// Under one row, the original comes back without a reflection.
		if (reflectionHeight <= 0)
			return original;
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		// The bottom rows, flipped upside down.
		Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width, reflectionHeight, flip, false);
		Bitmap result = Bitmap.createBitmap(width, height + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height, null);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height, 0, height + reflectionHeight, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		// DST_IN keeps the reflection already drawn and multiplies its alpha by the gradient's, so
		// it fades from partly visible at the image's edge to fully transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, height + reflectionHeight, paint);
		return result;
	}

	/**
	 * Drops the requests still waiting; those running finish.
	 */
	public void cancelAllTasks() {
		// Dropped requests get no finish call; tasks already running still post their answers.
		queue.clear();
	}

	/**
	 * Stops the manager for good.
	 */
	public void destroy() {
		queue.clear();
		// Also interrupts running loads; a later loadBitmap that reaches execute is rejected by
		// the executor.
		executor.shutdownNow();
	}

	@Override
	public String toString() {
		return Strings.build(TAG, "->", name);
	}
}
