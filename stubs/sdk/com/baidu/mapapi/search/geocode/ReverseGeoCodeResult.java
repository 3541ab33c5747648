// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: address text and its city and district.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String city = "";
		public String district = "";
	}

	String address;
	AddressComponent detail = new AddressComponent();

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}
}
