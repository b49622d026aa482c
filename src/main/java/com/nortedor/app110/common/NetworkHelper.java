/*
 * Handles a lost connection. setNetConnection shows a dialog with four image buttons: turn on
 * wifi, turn on mobile data, open system settings, or cancel and finish the activity. The wifi and
 * mobile buttons add an action to the caller's filter and register the caller's receiver before
 * switching the network on, so that receiver hears the change. toggle3G reaches the hidden
 * setMobileDataEnabled through the connectivity manager stored by setNetConnection, so that method
 * must run first. is3GConnected stands on its own.
 */
package com.nortedor.app110.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nortedor.app110.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NetworkHelper {

	/**
	 * Set by setNetConnection; the button listeners and toggle3G read these.
	 */
	private ConnectivityManager mConnectivityManager;
	private IntentFilter mIntentFilter;
	private BroadcastReceiver networkChangedBroadcast;

	/**
	 * 打开相应网络设置页面
	 * 
	 * @param activity
	 * @param intentFilter
	 * @param networkChangedBroadcast
	 */
	public void setNetConnection(final Activity activity,
			IntentFilter intentFilter, BroadcastReceiver networkChangedBroadcast) {
		this.mConnectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.mIntentFilter = intentFilter;
		this.networkChangedBroadcast = networkChangedBroadcast;

		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater
				.inflate(R.layout.network_dialog, null);

		final AlertDialog ad = new AlertDialog.Builder(activity).setTitle("提示")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("您的网络连接不可用，是否马上设置?").setView(v).show();
		// Only outside touches are blocked; the back key can still cancel the dialog.
		ad.setCanceledOnTouchOutside(false);

		final ImageView btnWifi = (ImageView) v.findViewById(R.id.btn_newtwork_wifi);
		final ImageView btnCell = (ImageView) v.findViewById(R.id.btn_newtwork_cell);
		final ImageView btnSetting = (ImageView) v.findViewById(R.id.btn_action_setting);
		final ImageView btnCancel = (ImageView) v.findViewById(R.id.btn_action_cancel);

		// Wifi设置
		btnWifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action is added to the caller's own filter object, so the change is visible
				// to the caller.
				mIntentFilter
						.addAction("android.net.wifi.WIFI_STATE_CHANGED");
				activity.registerReceiver(NetworkHelper.this.networkChangedBroadcast,
						mIntentFilter);

				// 直接打开
				Toast.makeText(activity,
						" 正在打开Wifi网络，请稍侯...", Toast.LENGTH_LONG).show();
				toggleWifi(activity, true);
				ad.dismiss();
			}
		});

		// 3G设置
		btnCell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIntentFilter
						.addAction("android.intent.action.ANY_DATA_STATE");
				activity.registerReceiver(NetworkHelper.this.networkChangedBroadcast,
						mIntentFilter);

				// 直接打开
				Toast.makeText(activity,
						" 正在打开3G网络，请稍侯...", Toast.LENGTH_LONG).show();
				toggle3G(activity, true);
				ad.dismiss();
			}
		});

		// 网络设置框
		btnSetting.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// API levels above 10 open the general settings screen; older ones open the
				// wireless settings.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					activity.startActivity(new Intent(
							Settings.ACTION_SETTINGS));
				} else {
					activity.startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
				ad.dismiss();
			}
		});

		// 取消提示框，退出程序
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
				activity.finish();
			}
		});
	}

	/**
	 * 检测3G是否连接
	 * 
	 * @param context
	 * @return
	 */
	public boolean is3GConnected(Context context) {
		boolean state = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when there is no default network, which leaves the result false.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (null != info) {
			// A connected wifi network still gives false; only the mobile type counts.
			if(info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
				state = true;
			}
		}
		return state;
	}

	/**
	 * 打开/关闭 wifi
	 * 
	 * @param context
	 * @param isOpen
	 */
	public void toggleWifi(Context context, boolean isOpen) {
		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// A toast is shown only when wifi is already in the requested state; otherwise the state
		// is switched, so enabled with isOpen false turns wifi off.
		if (mWifiManager.isWifiEnabled() && isOpen) {
			Toast.makeText(context, "Wifi已经打开!", Toast.LENGTH_SHORT).show();
		} else if (!mWifiManager.isWifiEnabled() && !isOpen) {
			Toast.makeText(context, "Wifi已经关闭!", Toast.LENGTH_SHORT).show();
		} else {
			mWifiManager.setWifiEnabled(isOpen);
		}
	}

	/**
	 * 打开/关闭 3G网络
	 * 
	 * @param context
	 * @param isOpen
	 */
	public void toggle3G(Context context, boolean isOpen) {
		ConnectivityManager systemService = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
			try {
				// hidden API, reached through reflection
				Field iConMgrField = Class.forName(
						mConnectivityManager.getClass().getName())
						.getDeclaredField("mService");
				iConMgrField.setAccessible(true);
				Object iConMgr = iConMgrField.get(mConnectivityManager);
				Class<?> iConMgrClass = Class.forName(iConMgr.getClass()
						.getName());
				Method setMobileDataEnabledMethod = iConMgrClass
						.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
				setMobileDataEnabledMethod.setAccessible(true);
				setMobileDataEnabledMethod.invoke(iConMgr, isOpen);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "当前3g网络不可用!", Toast.LENGTH_SHORT).show();
		}
	}
}
