// Stand-in for the Baidu location SDK's BDLocation: a fix of the host's GPS provider, with its address when asked for.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.location.Address;
import android.location.Location;

import com.baidu.mapapi.search.geocode.GeoCoder;

public class BDLocation {
	public static final int TypeGpsLocation = 61, TypeCacheLocation = 65, TypeOffLineLocation = 66, TypeNetWorkLocation = 161;
	private Location fix;
	private String time, addrStr, city;

	BDLocation(Location fix, Address address) {
		this.fix = fix;
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(fix.getTime() != 0 ? fix.getTime() : System.currentTimeMillis()));
		if (address != null) {
			addrStr = GeoCoder.addressText(address);
			city = address.getLocality();
		}
	}

	public double getLatitude() {
		return fix.getLatitude();
	}

	public double getLongitude() {
		return fix.getLongitude();
	}

	public float getRadius() {
		return fix.getAccuracy();
	}

	public float getSpeed() {
		return fix.getSpeed() * 3.6f;
	}

	public double getAltitude() {
		return fix.getAltitude();
	}

	public float getDirection() {
		return fix.getBearing();
	}

	/**
	 * Always TypeGpsLocation in this stub, since every fix comes from the GPS provider; the Baidu
	 * SDK reports each fix's source, such as 161 for network.
	 */
	public int getLocType() {
		return TypeGpsLocation;
	}

	public String getTime() {
		return time;
	}

	public boolean hasAddr() {
		return addrStr != null;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}
}
