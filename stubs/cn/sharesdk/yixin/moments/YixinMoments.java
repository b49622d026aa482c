/* Stand-in for ShareSDK's Yixin Moments platform (not rebuilt): share() reports the share as done to
 * the listener (see Platform). */
package cn.sharesdk.yixin.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class YixinMoments extends Platform {

	public static final String NAME = "YixinMoments";

	public static class ShareParams extends Platform.ShareParams {
	}

	public YixinMoments(Context context) {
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
