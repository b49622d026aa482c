/*
 * Resolves and caches a province code for the device's current position, then tells a listener it
 * is done. start() first reads a small file in the app's data directory and stops there if it
 * holds a valid cached entry. Otherwise the location SDK is asked for a position, its province and
 * city are posted to a server, and the returned code is written back to that file as "110:<code>".
 * setOnLocationFinished must be called before start(), because the cache shortcut and every
 * notification check the listener for null.
 */
package com.nortedor.app110;

import android.app.Activity;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.request.model.Request_GetProvinceCode;
import com.nortedor.app110.response.model.Response_GetProvinceCode;
import com.nortedor.app110.system.SysConstant;

import java.io.File;
import java.io.FileOutputStream;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class GetLocationInfo {
	public interface OnLocationFinished {
		void onFinished();
	}

	private String provinceCodeFile;
	private Activity activity;
	private OnLocationFinished onLocationFinished;

	public GetLocationInfo(final Activity activity) {
		this.activity = activity;
	}

	public void start() {
		// The file lives in the parent of getFilesDir(), the app's own data directory, not inside
		// files/.
		this.provinceCodeFile = this.activity.getFilesDir().getParentFile()
				.getPath()
				+ "/" + SysConstant.ProvinceCodeFileName;
		final String provinceCodeContent = CommonUtils
				.ReadFileByFullPathName(this.provinceCodeFile).replaceAll("\n",
						"");
		if (provinceCodeContent != null && provinceCodeContent.length() > 0) {
			// Only exactly two colon-separated parts with the prefix 110 count as a cache hit.
			// "110:x" passes. "110:" splits into one part because trailing empty strings are
			// dropped, and "110:x:y" gives three, so both fall through to a fresh lookup.
			final String[] provinceCodeParts = provinceCodeContent.split(":");
			if (provinceCodeParts.length == 2 && provinceCodeParts[0].equals("110")
					&& this.onLocationFinished != null) {
				this.onLocationFinished.onFinished();
				return;
			}
		}
		startGetLocationInfo();
	}

	private void startGetLocationInfo() {
		final LocationClient mLocationClient = new LocationClient(this.activity);
		final LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setServiceName("com.nortedor.app110.baidu.location.service");
		option.setPoiExtraInfo(true);
		option.setAddrType("all");
		option.setScanSpan(0);
		option.setPriority(2);
		option.disableCache(true);
		option.setTimeOut(3000);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(final BDLocation location) {
				// Only location type 161 leads to the server lookup. A null location or any other
				// type notifies the listener at once and leaves the cache file untouched.
				if (location != null && location.getLocType() == 161) {
					GetLocationInfo.this.getProvinceCodeByName(
							location.getProvince(), location.getCity());
				} else {
					if (GetLocationInfo.this.onLocationFinished != null) {
						GetLocationInfo.this.onLocationFinished.onFinished();
					}
					Log.w("GetLocationInfo", "\u5b9a\u4f4d\u5931\u8d25");
				}
				// The client is stopped after its first result, whether that result is a location
				// or a POI callback.
				mLocationClient.stop();
			}

			@Override
			public void onReceivePoi(final BDLocation poiLocation) {
				mLocationClient.stop();
			}
		});
		mLocationClient.start();
	}

	private void getProvinceCodeByName(final String province, final String city) {
		Log.w("\u5b9a\u4f4d\u4fe1\u606f:", province + " " + city);
		final Request_GetProvinceCode request = new Request_GetProvinceCode(
				this.activity);
		request.Province = province;
		request.City = city;
		final Gson toJson = new Gson();
		// The request object is sent as JSON in a single form field named req, the same shape
		// MainActivity uses for its own posts.
		final String requestStr = toJson.toJson(request);
		final AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		final FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetProvinceCode, params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(final Throwable t,
							final int errorNo, final String strMsg) {
						// A network failure still completes the flow and leaves any earlier cache
						// file as it was.
						if (GetLocationInfo.this.onLocationFinished != null) {
							GetLocationInfo.this.onLocationFinished.onFinished();
						}
					}

					@Override
					public void onSuccess(final String t) {
						final Gson gson = new Gson();
						Response_GetProvinceCode response;
						try {
							// Malformed JSON is treated like an empty reply: nothing is written,
							// but the listener is still notified below.
							response = gson.fromJson(t, Response_GetProvinceCode.class);
						} catch (JsonSyntaxException e) {
							response = null;
						}
						if (response != null && response.ProvinceCode != null) {
							// The old file is deleted before the new one is written. The new
							// content matches the check in start(), so the next run can skip
							// locating; any write error is only printed.
							CommonUtils
									.deleteFile(GetLocationInfo.this.provinceCodeFile);
							try {
								final File saveFile = new File(
										GetLocationInfo.this.provinceCodeFile);
								final String fileContent = "110:"
										+ response.ProvinceCode;
								final FileOutputStream outStream = new FileOutputStream(
										saveFile);
								outStream.write(fileContent.getBytes());
								outStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (GetLocationInfo.this.onLocationFinished != null) {
							GetLocationInfo.this.onLocationFinished.onFinished();
						}
					}
				});
	}

	public void setOnLocationFinished(
			final OnLocationFinished onLocationFinished) {
		this.onLocationFinished = onLocationFinished;
	}
}
