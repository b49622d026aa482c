/*
 * Implements the ShareSDK result listener by writing each share outcome to the Android log under
 * one tag, with no other effect.
 */
package com.brinetec.lib;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * 分享结果回调的基类：只记录分享结果，子类按需覆盖。
 */
public class OneKeyShareCallback implements PlatformActionListener {

	private static final String TAG = "OneKeyShareCallback";

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Log.i(TAG, "分享完成：" + plat.getName() + " action=" + action);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// Logged at warning level with the throwable attached, so the stack trace appears, unlike
		// the info-level complete and cancel entries.
		Log.w(TAG, "分享失败：" + plat.getName() + " action=" + action, t);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Log.i(TAG, "分享取消：" + plat.getName() + " action=" + action);
	}
}
