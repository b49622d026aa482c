/* Stand-in for ShareSDK's Sina Weibo platform (not rebuilt): share() reports the share as done to
 * the listener (see Platform). */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Platform.ShareParams newShareParams() {
		return new ShareParams();
	}
}
