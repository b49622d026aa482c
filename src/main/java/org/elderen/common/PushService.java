/*
 * A sticky service whose only work is a receiver registered for as long as it exists. Each
 * broadcast with the push action may carry a JSON string extra, and a non-empty one is handed to
 * OpenActivityWithNotifierType. The receiver is registered in onCreate and unregistered in
 * onDestroy, so broadcasts sent while the service is stopped are not received.
 */
package org.elderen.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

/**
 * 推送服务。服务不连接推送服务器：服务运行期间，一条推送消息以广播的形式到达，
 * action 为 {@link #ACTION_PUSH_MESSAGE}，字符串 extra {@link #EXTRA_JSON} 是消息的 JSON
 * （NotifierInfo 的字段），交给 OpenActivityWithNotifierType 处理（发出通知）。
 */
public class PushService extends Service {

	public static final String ACTION_PUSH_MESSAGE = "org.elderen.common.PUSH_MESSAGE";
	public static final String EXTRA_JSON = "json";

	private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra(EXTRA_JSON);
			Log.i("PushService", "收到推送：" + json);
			// Missing or empty payloads are logged above and then dropped.
			if (json == null || json.length() == 0) {
				return;
			}
			new OpenActivityWithNotifierType(PushService.this, json).Start();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(pushReceiver, new IntentFilter(ACTION_PUSH_MESSAGE));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(pushReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
