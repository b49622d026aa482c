/* Stand-in for the Baidu location SDK's BDLocation (the phone's location service is not
 * rebuilt): one location result as LocationClient reports it. LocType 161 is a fix with an
 * address; 167 is a failed fix. */
package com.baidu.location;

public class BDLocation {

	private final int locType;
	private final String province;
	private final String city;

	public BDLocation(int locType, String province, String city) {
		this.locType = locType;
		this.province = province;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
