/* Stand-in for ShareSDK's Tencent Weibo platform (not rebuilt): share() reports the share as done to
 * the listener (see Platform). */
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

	public static final String NAME = "TencentWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}

	public TencentWeibo(Context context) {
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
