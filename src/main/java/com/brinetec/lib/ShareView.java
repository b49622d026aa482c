/*
 * Opens the one-key share dialog for a title and a link. show fills an OnekeyShare with fields
 * derived from its arguments and uses a fixed logo URL when no image is given. It then attaches a
 * ShareContentCustomize that rewrites the content for each platform, and shows the dialog in the
 * stored context.
 */
package com.brinetec.lib;

import android.content.Context;

import com.brinetec.lib.onekeyshare.OnekeyShare;

public class ShareView {

	private Context context;

	public ShareView(Context context) {

		this.context = context;
	}

	/**
	 * 显示分享窗口
	 * 
	 * @param AppName
	 * @param title
	 * @param imageUrl
	 * @param url
	 * @param callBack
	 */
	public void show(String AppName, String title, String imageUrl, String url,
			OneKeyShareCallback callBack, String sinaAt, String qqAt) {

		// A null or empty image URL is replaced by the fixed default, so every share carries an
		// image.
		if (imageUrl == null || imageUrl.length() == 0) {
			imageUrl = "http://img.provider.example/logo/app_logo.png";
		}

		// The text joins title and url, e.g. "Hi" and "U" give "Hi U "; ShareContentCustomize
		// later strips the url from it for Wechat and Yixin targets.
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.logo, AppName);
		// 短信接收人暂时不实现
		oks.setAddress("");
		// title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）、易信（包括好友、朋友圈）使用
		oks.setTitle(title);
		// titleUrl是标题的网络链接，仅在微信（包括好友和朋友圈）与易信（包括好友和朋友圈）使用
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(title + " " + url + " ");
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间、
		// 微信（包括好友、朋友圈和收藏）、易信（包括好友、朋友圈）、
		// Linked-In支持此字段
		oks.setImageUrl(imageUrl);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("分享");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(sinaAt);
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);
		// venueName是分享社区名称，仅在Foursquare使用
		oks.setVenueName(sinaAt);
		// 是否直接分享（true则直接分享）
		oks.setSilent(false);
		// 设置分享回调
		oks.setCallback(callBack);
		// 按平台调整分享内容（微博增加@信息）
		ShareContentCustomize sCont = new ShareContentCustomize();
		// sinaAt is also reused above as the site and venue name.
		sCont.setWeiboAtStr(sinaAt, qqAt);
		oks.setShareContentCustomizeCallback(sCont);

		// 启动分享GUI
		oks.show(this.context);
	}

}
