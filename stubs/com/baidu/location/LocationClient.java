/* Stand-in for the Baidu location SDK's LocationClient (the phone's location service is not
 * rebuilt): start() posts one BDLocation to each registered listener's onReceiveLocation on the
 * main thread. The place comes from the system properties "location.province" and
 * "location.city": LocType 161 with those names when location.province is set, otherwise a
 * failed fix (LocType 167, no province or city). stop() before delivery drops it. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String PROVINCE_PROPERTY = "location.province";
	public static final String CITY_PROPERTY = "location.city";

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	/**
	 * Stored but unused: this stub gives one result per start(), while Baidu's client repeats at a
	 * scan span of 1000 ms or more.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started)
					return;
				String province = System.getProperty(PROVINCE_PROPERTY);
				String city = System.getProperty(CITY_PROPERTY);
				BDLocation location;
				if (province != null && province.length() > 0)
					location = new BDLocation(161, province, city);
				else
					location = new BDLocation(167, null, null);
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(location);
			}
		});
	}

	public void stop() {
		started = false;
	}
}
