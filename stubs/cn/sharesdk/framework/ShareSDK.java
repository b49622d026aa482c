/* Stand-in for ShareSDK's entry class (the share platforms are not rebuilt): initSDK/stopSDK do
 * nothing; getPlatform(context, name) makes the stand-in platform of that NAME (null when the
 * name is unknown). */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.friends.Yixin;
import cn.sharesdk.yixin.moments.YixinMoments;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name))
			return new SinaWeibo(context);
		if (TencentWeibo.NAME.equals(name))
			return new TencentWeibo(context);
		if (Wechat.NAME.equals(name))
			return new Wechat(context);
		if (WechatMoments.NAME.equals(name))
			return new WechatMoments(context);
		if (Yixin.NAME.equals(name))
			return new Yixin(context);
		if (YixinMoments.NAME.equals(name))
			return new YixinMoments(context);
		if (ShortMessage.NAME.equals(name))
			return new ShortMessage(context);
		return null;
	}
}
