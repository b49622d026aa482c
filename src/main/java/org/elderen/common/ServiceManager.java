/*
 * Starts and stops PushService through explicit intents built from the context passed at
 * construction. Starting a running service only calls its onStartCommand again.
 */
package org.elderen.common;

import android.content.Context;
import android.content.Intent;

/**
 * 启动、停止推送服务 PushService。
 */
public class ServiceManager {

	private Context context;
	/** 通知图标；通知由 OpenActivityWithNotifierType 发出，它使用自己的图标，这里只保存 */
	private int notificationIcon;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int iconId) {
		this.notificationIcon = iconId;
	}

	public void startService() {
		context.startService(new Intent(context, PushService.class));
	}

	public void stopService() {
		context.stopService(new Intent(context, PushService.class));
	}
}
