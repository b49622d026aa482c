/*
 * Static helpers used across the app: network checks, file reading and writing, version comparison
 * and one-time startup chores. The chores record what they did in a private SharedPreferences
 * file, so later calls return early. There are also reports to the server, an animation for a
 * floating marker view, and formatting and measuring helpers. The three report methods each fill a
 * request model and hand it to postRequest, which serializes it with Gson and posts it with
 * FinalHttp.
 */
package com.nortedor.app110.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nortedor.app110.request.model.Request_AddReply;
import com.nortedor.app110.request.model.Request_PlaybackProgres;
import com.nortedor.app110.request.model.Request_ShareRecord;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.Enums;
import com.nortedor.app110.system.ProductConfiguration;
import com.nortedor.app110.system.SysConstant;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 公共方法
 */
public class CommonUtils {

	private static final String PREFS_NAME = "CommonUtils";
	private static final String PREF_VERSION_NAME = "VersionName";
	private static final String PREF_SHORTCUT_CREATED = "ShortcutCreated";

	/**
	 * 网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline.
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 版本变化后清除播放器解压的库和缓存（应用数据目录下的 libs 目录）
	 */
	public static void checkIsNeedToClearVitamioDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String current = getVersion(context);
		String saved = prefs.getString(PREF_VERSION_NAME, null);
		// getVersion never returns null, so a first run (saved is null) or any versionName change
		// falls through to the cleanup; saved "1.2" with current "1.3" deletes the directory.
		if (current.equals(saved))
			return;
		// The parent of getFilesDir() is the app's data directory; its libs folder is removed
		// along with everything inside it.
		deleteRecursively(new File(context.getFilesDir().getParentFile(), "libs"));
		// Saved only after the delete, so the cleanup runs once per version; commit() writes
		// synchronously.
		prefs.edit().putString(PREF_VERSION_NAME, current).commit();
	}

	/**
	 * Depth-first delete: children go before their directory because a non-empty directory cannot
	 * be deleted; listFiles() returns null for a plain file or a missing path, which ends the
	 * recursion.
	 */
	private static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteRecursively(child);
		}
		file.delete();
	}

	/**
	 * 第一次运行时创建桌面快捷方式
	 */
	public static void checkNeedCreatIcon(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Once the flag is set no further broadcast is sent, even if the launcher ignored the
		// first one.
		if (prefs.getBoolean(PREF_SHORTCUT_CREATED, false))
			return;

		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setClass(activity, activity.getClass());

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
		int icon = activity.getApplicationInfo().icon;
		// An icon id of 0 means the application declares none, so the icon extra is left out.
		if (icon != 0)
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(activity, icon));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		activity.sendBroadcast(shortcut);

		prefs.edit().putBoolean(PREF_SHORTCUT_CREATED, true).commit();
	}

	public static void deleteFile(String fullPath) {
		File file = new File(fullPath);
		if (file.exists())
			file.delete();
	}

	/**
	 * 读取文件内容（UTF-8），文件不存在时返回 ""
	 */
	public static String ReadFileByFullPathName(String fullPath) {
		File file = new File(fullPath);
		// isFile() is false for directories as well as for missing paths, so both return "".
		if (!file.isFile())
			return "";
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4 KB chunks until read() returns -1, then decodes the whole buffer at
			// once, so a multibyte UTF-8 character split across chunks stays intact.
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Creates missing parent directories, then overwrites the file with the content as UTF-8; I/O
	 * errors are printed and not rethrown.
	 */
	public static void saveFileInFullPath(String path, String content) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Ignores an IOException from close, so cleanup in finally blocks cannot throw.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/**
	 * 当前版本名（manifest 的 versionName），取不到时返回 ""
	 */
	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A null versionName becomes "", so callers can call equals on the result.
			return name == null ? "" : name;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * True only when the server version is higher at the first differing part; server "1.10"
	 * against installed "1.9" compares 10 with 9 and returns true.
	 */
	public static boolean CheckHasNewVersion(Context context, String serverVersion) {
		return compareVersion(serverVersion, getVersion(context)) > 0;
	}

	// Must update when the server's major (first) number is higher than the installed one's.
	public static boolean CheckMustUpdate(Context context, String serverVersion) {
		// Server "2.0" against installed "1.9.9" gives 2 > 1, true; server "1.9" against "1.2"
		// gives 1 > 1, false.
		return versionPart(serverVersion, 0) > versionPart(getVersion(context), 0);
	}

	/**
	 * 按点分的数字逐段比较，缺少的段按 0 计
	 */
	private static int compareVersion(String a, String b) {
		// Runs over the longer part count, so "1.0" and "1.0.0" compare equal, while "1.0.1" beats
		// "1.0" by 1 - 0 in the third part.
		int parts = Math.max(a.split("\\.").length, b.split("\\.").length);
		for (int i = 0; i < parts; i++) {
			int diff = versionPart(a, i) - versionPart(b, i);
			if (diff != 0)
				return diff;
		}
		return 0;
	}

	/** The leading digits of the index-th dotted part, 0 when absent or not numeric. */
	private static int versionPart(String version, int index) {
		if (version == null)
			return 0;
		String[] parts = version.trim().split("\\.");
		if (index >= parts.length)
			return 0;
		String part = parts[index].trim();
		int end = 0;
		// At most 9 digits are taken, so parseInt cannot overflow an int; "12beta" yields 12 and
		// "rc1" yields 0.
		while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end)))
			end++;
		return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
	}

	public static String getPhoneIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getSubscriberId() can return null, and a missing permission throws
			// SecurityException; both cases give "".
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static void saveMyBitmap(String dir, String fileName, Bitmap bitmap) throws IOException {
		File folder = new File(dir);
		if (!folder.exists())
			folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, fileName));
		try {
			// The quality argument is ignored for lossless PNG; IOException from opening or
			// closing the stream propagates to the caller.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 上报分享记录
	 */
	public static void sendShareRecord(Activity activity, String cid, String guid,
			String platformName, String shortUrl) {
		Request_ShareRecord req = new Request_ShareRecord(activity);
		req.Cid = cid;
		req.Guid = guid;
		req.Tp = shareTpOf(platformName);
		req.ShortUrl = shortUrl;
		postRequest(SysConstant.Url_ShareRecord, req);
	}

	/** Maps a ShareSDK platform NAME to Enums.ShareTp_*, "" when unknown. */
	private static String shareTpOf(String platformName) {
		// Plain string checks in a fixed order; anything unmatched, including null, falls through
		// to "", and that empty type is still sent.
		if ("SinaWeibo".equals(platformName))
			return Enums.ShareTp_SinaWeibo;
		if ("TencentWeibo".equals(platformName))
			return Enums.ShareTp_TencentWeibo;
		if ("Wechat".equals(platformName))
			return Enums.ShareTp_Wechat;
		if ("WechatMoments".equals(platformName))
			return Enums.ShareTp_WechatMoments;
		if ("Yixin".equals(platformName))
			return Enums.ShareTp_Yixin;
		if ("YixinMoments".equals(platformName))
			return Enums.ShareTp_YixinMoments;
		if ("ShortMessage".equals(platformName))
			return Enums.ShareTp_ShortMessage;
		return "";
	}

	/**
	 * 点赞：tp "1" 资源，"2" 跟帖（quoteId）
	 */
	public static void AddReply(Activity activity, String tp, String guid, String quoteId, String title) {
		Request_AddReply req = new Request_AddReply(activity);
		req.Tp = tp;
		req.Guid = guid;
		req.QuoteID = quoteId;
		req.Title = title;
		postRequest(SysConstant.Url_AddReply, req);
	}

	/**
	 * 上报播放进度，resInfo 可为 null
	 */
	public static void sendPlaybackProgress(Activity activity, _Res resInfo, String duration, String progress) {
		Request_PlaybackProgres req = new Request_PlaybackProgres(activity);
		// With a null resInfo the resource fields keep the request model's defaults, and only the
		// progress fields are filled.
		if (resInfo != null) {
			req.Guid = resInfo.Guid;
			req.Cid = resInfo.Cid;
			req.Title = resInfo.Title;
			req.ResTp = resInfo.Tp;
		}
		req.Tp = Enums.PlaybackProgressType_Post;
		req.Duration = duration;
		req.Progress = progress;
		// Any active network that is not Wi-Fi, or no network at all, is reported as the 3G type.
		req.NetTp = isWifi(activity) ? Enums.NetType_Wifi : Enums.NetType_3G;
		postRequest(SysConstant.Url_PlaybackProgress, req);
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Posts the request as Gson JSON in the form field "req"; the answer is not used. */
	private static void postRequest(String url, Object req) {
		AjaxParams params = new AjaxParams();
		// A new Gson and FinalHttp are created for each post; Gson names the JSON fields after the
		// Java fields.
		params.put("req", new Gson().toJson(req));
		new FinalHttp().post(url, params, new AjaxCallBack<String>() {
		});
	}

	/**
	 * "+1" 从触摸点向上飘起并淡出；view 已加在父布局的左上角，动画结束后从父布局移除
	 */
	public static Animation ActionBarAnimationSet(final View view, float rawX, float rawY) {
		int[] parentLocation = new int[2];
		// The parent's screen position turns the raw screen touch point into parent coordinates,
		// since the view sits at the parent's top-left; without a View parent the offset stays 0.
		if (view.getParent() instanceof View)
			((View) view.getParent()).getLocationOnScreen(parentLocation);
		float density = view.getResources().getDisplayMetrics().density;
		float fromX = rawX - parentLocation[0];
		// Starts 30 dp above the finger and rises 60 dp; at density 2, rawY 500 and parent screen
		// y 100, fromY is 500 - 100 - 60 = 340 and the view ends at 280.
		float fromY = rawY - parentLocation[1] - 30 * density;

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(fromX, fromX, fromY, fromY - 60 * density));
		set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
		set.setDuration(800);
		// Keeps the faded end state until the view is removed, instead of jumping back to full
		// opacity at the top-left.
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Removal is posted rather than done inside the end callback, so the parent's
				// child list is not changed during the draw pass that ends the animation.
				view.post(new Runnable() {
					public void run() {
						if (view.getParent() instanceof ViewGroup)
							((ViewGroup) view.getParent()).removeView(view);
					}
				});
			}
		});
		// The set is returned unstarted; the caller must start it on the view.
		return set;
	}

	// Seconds to "H:mm:ss" when there are hours, else "mm:ss"; "" for empty or non-numeric input.
	public static String SecondConvertToHMS(String seconds) {
		long total;
		try {
			// Decimals are truncated, so "125.9" becomes 125; null or unparsable text lands in the
			// catch and returns "".
			total = (long) Double.parseDouble(seconds.trim());
		} catch (Exception e) {
			return "";
		}
		if (total < 0)
			return "";
		// 3725 gives h=1, m=2, s=5 and "1:02:05"; 125 gives "02:05". Minutes stay below 60 because
		// whole hours are split off first.
		long h = total / 3600;
		long m = (total % 3600) / 60;
		long s = total % 60;
		if (h > 0)
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	/**
	 * ListView 高度设为所有行（含头尾）高度与分隔线之和
	 */
	public static int setListViewHeightThenReturn(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return 0;
		// Uses the list's real width once it is laid out, so wrapping rows measure at their true
		// height; before the first layout the width is 0 and rows are measured unconstrained.
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int total = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null)
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			total += item.getMeasuredHeight();
		}
		// n rows have n - 1 dividers; 3 rows of 100 px with a 2 px divider and 10 px top and
		// bottom padding give 300 + 4 + 20 = 324.
		if (count > 1)
			total += listView.getDividerHeight() * (count - 1);
		total += listView.getPaddingTop() + listView.getPaddingBottom();

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// A list with no layout params yet gets new ones so the height can be applied.
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, total);
		params.height = total;
		listView.setLayoutParams(params);
		return total;
	}

	/**
	 * 后台取网络文件大小（Content-Length），在主线程显示为 "12.3KB"/"1.2MB"
	 */
	public static void showNetworkFileSize(final String url, final TextView textView) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// HEAD asks for headers only, so the body is not downloaded just to read its
					// length.
					conn.setRequestMethod("HEAD");
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					final long length = conn.getContentLengthLong();
					// A negative length means the server sent none, and the text view is left
					// unchanged.
					if (length < 0)
						return;
					// The TextView is touched only on the main thread, through a Handler on the
					// main looper.
					mainHandler.post(new Runnable() {
						public void run() {
							textView.setText(formatFileSize(length));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}.start();
	}

	private static String formatFileSize(long bytes) {
		// Binary units: 1536 bytes gives "1.5KB" and 1572864 gives "1.5MB"; below 1024 the raw
		// count is followed by "B".
		if (bytes < 1024)
			return bytes + "B";
		if (bytes < 1024 * 1024)
			return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
		return String.format(Locale.US, "%.1fMB", bytes / (1024.0 * 1024.0));
	}

	/**
	 * 数据根目录下的文件是否存在：1 存在，0 不存在
	 */
	public static int checkFileExist(String name) {
		// The name is appended directly to the root path, so it must supply any separator the root
		// path lacks.
		return new File(ProductConfiguration.getRootPath() + name).exists() ? 1 : 0;
	}
}
