/* Stand-in for the Baidu location SDK's LocationClientOption: holds the settings this app
 * passes; the stand-in LocationClient does not use them. */
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;
	private String serviceName;
	private boolean poiExtraInfo;
	private String addrType;
	private int scanSpan;
	private int priority;
	private boolean disableCache;
	private int timeOut;

	public LocationClientOption() {
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
