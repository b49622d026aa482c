/*
 * Adjusts the ShareSDK share parameters for each target platform before sharing. For the Wechat
 * and Yixin chat and moments targets it removes the shared URL from the text. For the two Weibo
 * targets it appends an @mention, and for ShortMessage it clears the recipient. ShareView creates
 * one, stores the mention names through setWeiboAtStr, and registers it so that onShare gets each
 * chosen platform's parameters.
 */
package com.brinetec.lib;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.friends.Yixin;
import cn.sharesdk.yixin.moments.YixinMoments;

import com.brinetec.lib.onekeyshare.ShareContentCustomizeCallback;

public class ShareContentCustomize implements ShareContentCustomizeCallback {

	private String sinaAtStr;
	private String qqAtStr;

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

		// 微信朋友圈，去掉当前的链接内容
		if (WechatMoments.NAME.equals(platform.getName())) {
			// The cast relies on the params object being that platform's subclass; text and url
			// must be non-null or replace throws. Example: text "News U " with url "U" gives "News
			// " for both title and text.
			WechatMoments.ShareParams spn = (WechatMoments.ShareParams) paramsToShare;
			spn.title = spn.text.replace(spn.url, "");
			spn.text = spn.text.replace(spn.url, "");
		}

		// 微信聊天，去掉当前的链接内容
		if (Wechat.NAME.equals(platform.getName())) {
			Wechat.ShareParams spa = (Wechat.ShareParams) paramsToShare;
			spa.text = spa.text.replace(spa.url, "");
		}

		// 易信朋友圈，去掉当前的链接内容
		if (YixinMoments.NAME.equals(platform.getName())) {
			YixinMoments.ShareParams sppb = (YixinMoments.ShareParams) paramsToShare;
			sppb.title = sppb.text.replace(sppb.url, "");
			sppb.text = sppb.text.replace(sppb.url, "");
		}

		// 易信聊天，去掉当前的链接内容
		if (Yixin.NAME.equals(platform.getName())) {
			Yixin.ShareParams spy = (Yixin.ShareParams) paramsToShare;
			spy.text = spy.text.replace(spy.url, "");
		}

		// 新浪微博，增加@
		if (SinaWeibo.NAME.equals(platform.getName())) {
			SinaWeibo.ShareParams sp = (SinaWeibo.ShareParams) paramsToShare;
			// Example: text "Hi" with sinaAtStr "abc" becomes "Hi @abc".
			sp.text = sp.text + " @" + this.sinaAtStr;
		}

		// 腾讯，增加@
		if (TencentWeibo.NAME.equals(platform.getName())) {
			TencentWeibo.ShareParams stp = (TencentWeibo.ShareParams) paramsToShare;
			stp.text = stp.text + " @" + this.qqAtStr;
		}
		
		//短信，排除掉号码
		if (ShortMessage.NAME.equals(platform.getName())) {
			ShortMessage.ShareParams ssp = (ShortMessage.ShareParams) paramsToShare;
			// An empty address leaves the recipient for the user to choose.
			ssp.address="";
		}

	}

	// 保存@的信息
	public void setWeiboAtStr(String sinaAt, String qqAt) {
		// Must be called before the share runs, since onShare reads both fields.
		this.sinaAtStr = sinaAt;
		this.qqAtStr = qqAt;

	}
}
