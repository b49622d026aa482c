/* Stand-in for ShareSDK's Yixin (friends) platform (not rebuilt): share() reports the share as done to
 * the listener (see Platform). */
package cn.sharesdk.yixin.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Yixin extends Platform {

	public static final String NAME = "Yixin";

	public static class ShareParams extends Platform.ShareParams {
	}

	public Yixin(Context context) {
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
