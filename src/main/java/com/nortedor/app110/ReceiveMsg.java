/*
 * Restarts the service driven by ServiceManager, with the app logo as its notification icon. It
 * does so when connectivity changes to a connected state, when the user unlocks the device, or
 * after boot, the last two only while a network is connected.
 */
package com.nortedor.app110;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.nortedor.app110.common.CommonUtils;

import java.util.Random;

import org.elderen.common.ServiceManager;

public class ReceiveMsg extends BroadcastReceiver {

	private Context context;
	private static final Random random = new Random(System.currentTimeMillis());
	private String strmsg = "";

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;

		try {

			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// EXTRA_NO_CONNECTIVITY being true means the change left the device offline, which
				// skips the restart. Errors in this branch are swallowed without a log.
				if (!intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
					try {
						ServiceManager serviceManager = new ServiceManager(
								context);
						serviceManager.setNotificationIcon(R.drawable.logo);
						// Stopping before starting makes every qualifying broadcast a restart.
						serviceManager.stopService();
						serviceManager.startService();
					} catch (Exception e) {
					}
				}
			}
			// Errors in the other two triggers reach the outer catch and are only logged. An
			// intent with no action also ends up there.
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)
					&& CommonUtils.isNetworkConnected(context)) {
				ServiceManager serviceManager = new ServiceManager(context);
				serviceManager.setNotificationIcon(R.drawable.logo);
				serviceManager.stopService();
				serviceManager.startService();
			}
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
					&& CommonUtils.isNetworkConnected(context)) {
				ServiceManager serviceManager = new ServiceManager(context);
				serviceManager.setNotificationIcon(R.drawable.logo);
				serviceManager.stopService();
				serviceManager.startService();
			}

		} catch (Exception ex) {
			Log.v("log", "Error=" + ex.toString());
		}

	}

}
