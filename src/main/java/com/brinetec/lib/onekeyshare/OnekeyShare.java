/*
 * Collects share content through setters, then show() opens an AlertDialog listing seven
 * platforms. Tapping a row dismisses the dialog and passes the matching platform name to share().
 * share() looks the platform up through ShareSDK and copies title, title URL, text, image URL, URL
 * and address into fresh ShareParams. It then lets the customize callback edit them, attaches the
 * result listener and starts the share. The fields are read only at tap time, so setters take
 * effect if they run before the row is tapped.
 */
package com.brinetec.lib.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.friends.Yixin;
import cn.sharesdk.yixin.moments.YixinMoments;

/**
 * 一键分享：show() 弹出平台列表，选中一个平台后按设置的内容填好该平台的 ShareParams，
 * 交给 ShareContentCustomizeCallback 调整，再通过该平台分享，结果交给 setCallback 设置的回调。
 * 本界面没有分享内容编辑页，因此 silent 与否都是选中平台后直接分享。
 */
public class OnekeyShare {

	/**
	 * Index-aligned with PLATFORM_LABELS: dialog row which shares through PLATFORM_NAMES[which],
	 * so both arrays must keep the same order and length.
	 */
	private static final String[] PLATFORM_NAMES = { SinaWeibo.NAME,
			TencentWeibo.NAME, Wechat.NAME, WechatMoments.NAME, Yixin.NAME,
			YixinMoments.NAME, ShortMessage.NAME };
	private static final String[] PLATFORM_LABELS = { "新浪微博", "腾讯微博", "微信好友",
			"微信朋友圈", "易信好友", "易信朋友圈", "短信" };

	private int notificationIcon;
	private String notificationTitle;
	private String address;
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private String venueName;
	private boolean silent;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public OnekeyShare() {
	}

	/** 分享界面使用的图标和标题（应用名） */
	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	/** 显示分享平台列表 */
	public void show(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Falls back to a fixed dialog title when setNotification was never called.
		builder.setTitle(notificationTitle == null ? "分享" : notificationTitle);
		// Zero means no icon resource was set, so the dialog shows none.
		if (notificationIcon != 0) {
			builder.setIcon(notificationIcon);
		}
		builder.setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				share(context, PLATFORM_NAMES[which]);
			}
		});
		// With a null listener the negative button only closes the dialog and nothing is shared.
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/** 通过指定平台分享当前内容 */
	private void share(Context context, String platformName) {
		Platform platform = ShareSDK.getPlatform(context, platformName);
		// An unknown or unavailable platform ends the share here, and no callback is invoked.
		if (platform == null) {
			return;
		}
		Platform.ShareParams sp = platform.newShareParams();
		sp.title = title;
		sp.titleUrl = titleUrl;
		sp.text = text;
		sp.imageUrl = imageUrl;
		sp.url = url;
		sp.address = address;
		// The customizer runs after the defaults are filled in, so anything it sets on sp replaces
		// them for that platform.
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, sp);
		}
		// The listener is attached just before share() so this share's result reaches the current
		// callback; a null callback is passed on as it is.
		platform.setPlatformActionListener(callback);
		platform.share(sp);
	}
}
