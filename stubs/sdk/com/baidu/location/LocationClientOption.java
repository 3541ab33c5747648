// Stand-in for the Baidu location SDK's LocationClientOption: only the scan span and the address wish matter here.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;
	boolean needAddress;

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void setNeedDeviceDirect(boolean need) {
	}

	public void disableCache(boolean disable) {
	}

	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}

	public void setAddrType(String type) {
	}

	public void setPoiNumber(int number) {
	}

	public void setPoiExtraInfo(boolean extra) {
	}

	public void setLocationMode(LocationMode mode) {
	}
}
