/* Stand-in for ShareSDK's WeChat Moments platform (not rebuilt): share() reports the share as done to
 * the listener (see Platform). */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public static class ShareParams extends Platform.ShareParams {
	}

	public WechatMoments(Context context) {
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
