/*
 * Immutable value object carrying a located city, address line and coordinates. Only the city has
 * a getter; toString includes every field for logging.
 */
package com.calnovan.xinleju.framework.lbs;

/**
 * 定位得到的地址
 */
public class XAddress {

	private final String city;
	private final String address;
	private final double latitude;
	private final double longitude;

	public XAddress(String city, String address, double latitude, double longitude) {
		this.city = city;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	@Override
	public String toString() {
		return "XAddress [city=" + city + ", address=" + address + ", latitude=" + latitude + ", longitude="
				+ longitude + "]";
	}
}
