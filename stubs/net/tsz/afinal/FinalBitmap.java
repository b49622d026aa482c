/* Replacement for afinal's FinalBitmap, written from this app's calls: display(view, url[,
 * loadingBitmap]) downloads the image off the main thread (SimpleDownloader, i.e.
 * HttpURLConnection), keeps its bytes in the disk cache folder (configDiskCachePath; default the
 * context's cache dir) and a small shared memory cache, decodes it with BitmapFactory (scaled
 * down to configBitmapMaxWidth/Height when set) and sets it on the view on the main thread:
 * ImageView.setImageBitmap, any other view gets it as its background. The loading bitmap is shown
 * meanwhile. clearDiskCache() empties the folder off the main thread, then calls the
 * onCompleteDeleteCacheListener on the main thread. */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.bitmap.download.SimpleDownloader;

public class FinalBitmap {

	public interface onCompleteDeleteCacheListener {
		void onCompleteListener();
	}

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16L * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/** The URL each view should show last; an older download does not overwrite a newer one. */
	private static final Map<View, String> VIEW_URLS = new WeakHashMap<View, String>();

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String diskCachePath;
	private boolean recycleImmediately = true;
	private int maxWidth;
	private int maxHeight;
	private onCompleteDeleteCacheListener deleteCacheListener;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		this.diskCachePath = context.getCacheDir().getAbsolutePath();
	}

	/**
	 * Each call builds a new loader with its own settings, unlike afinal's create, which hands
	 * back one shared instance. The memory cache, the pool and the view-to-URL map here are
	 * static, so they are still shared across instances.
	 */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configDiskCachePath(String path) {
		if (path != null && path.length() > 0)
			this.diskCachePath = path;
		return this;
	}

	/** Kept for the callers; bitmaps are never recycled by this loader. */
	public FinalBitmap configRecycleImmediately(boolean recycleImmediately) {
		this.recycleImmediately = recycleImmediately;
		return this;
	}

	public FinalBitmap configBitmapMaxHeight(int height) {
		this.maxHeight = height;
		return this;
	}

	public FinalBitmap configBitmapMaxWidth(int width) {
		this.maxWidth = width;
		return this;
	}

	public void display(View view, String url) {
		display(view, url, null);
	}

	public void display(final View view, final String url, Bitmap loadingBitmap) {
		if (view == null)
			return;
		synchronized (VIEW_URLS) {
			VIEW_URLS.put(view, url);
		}
		if (url == null || url.length() == 0) {
			if (loadingBitmap != null)
				setBitmap(view, loadingBitmap);
			return;
		}
		final String key = cacheKey(url);
		Bitmap cached = MEMORY_CACHE.get(key);
		if (cached != null) {
			setBitmap(view, cached);
			return;
		}
		if (loadingBitmap != null)
			setBitmap(view, loadingBitmap);
		final String cacheDir = diskCachePath;
		final int reqWidth = maxWidth;
		final int reqHeight = maxHeight;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				File cacheFile = new File(cacheDir, key);
				byte[] data = readFile(cacheFile);
				if (data == null) {
					data = new SimpleDownloader().download(url);
					if (data != null)
						writeFile(cacheFile, data);
				}
				if (data == null)
					return;
				final Bitmap bitmap = decode(data, reqWidth, reqHeight);
				if (bitmap == null)
					return;
				MEMORY_CACHE.put(key, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						String wanted;
						synchronized (VIEW_URLS) {
							wanted = VIEW_URLS.get(view);
						}
						if (url.equals(wanted))
							setBitmap(view, bitmap);
					}
				});
			}
		});
	}

	public void clearDiskCache() {
		final String cacheDir = diskCachePath;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				MEMORY_CACHE.evictAll();
				File dir = new File(cacheDir);
				File[] files = dir.listFiles();
				if (files != null) {
					for (File f : files)
						deleteRecursively(f);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (deleteCacheListener != null)
							deleteCacheListener.onCompleteListener();
					}
				});
			}
		});
	}

	public void setOnCompleteDeleteCacheListener(onCompleteDeleteCacheListener listener) {
		this.deleteCacheListener = listener;
	}

	@SuppressWarnings("deprecation")
	private void setBitmap(View view, Bitmap bitmap) {
		if (view instanceof ImageView)
			((ImageView) view).setImageBitmap(bitmap);
		else
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
	}

	private static Bitmap decode(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (reqWidth > 0 || reqHeight > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while ((reqWidth > 0 && options.outWidth / (sample * 2) >= reqWidth)
					|| (reqHeight > 0 && options.outHeight / (sample * 2) >= reqHeight))
				sample *= 2;
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static String cacheKey(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(url.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	private static byte[] readFile(File file) {
		if (!file.isFile())
			return null;
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static void writeFile(File file, byte[] data) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void deleteRecursively(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children)
				deleteRecursively(c);
		}
		f.delete();
	}
}
