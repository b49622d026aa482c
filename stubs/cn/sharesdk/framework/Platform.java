/* Stand-in for ShareSDK's Platform (the share platforms are not rebuilt): a share platform
 * named by getName(). share(params) sends nothing; it reports the share as done to its
 * PlatformActionListener on the main thread: onComplete(this, ACTION_SHARE (9), new HashMap).
 * The last share's platform and params are kept for tests (getLastShared). */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_SHARE = 9;

	/** What is shared; each platform class has its own subclass (see newShareParams()). */
	public static class ShareParams {
		public String title;
		public String titleUrl;
		public String text;
		public String imageUrl;
		public String url;
		public String address;
	}

	private final Context context;
	private PlatformActionListener listener;

	public Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	/** A new, empty ShareParams of this platform's own nested class. */
	public abstract ShareParams newShareParams();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	private static Platform lastPlatform;
	private static ShareParams lastParams;

	/** The platform and params of the last share: {Platform, ShareParams}, nulls before any. */
	public static Object[] getLastShared() {
		return new Object[] { lastPlatform, lastParams };
	}

	public void share(ShareParams params) {
		lastPlatform = this;
		lastParams = params;
		final PlatformActionListener l = listener;
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}
}
