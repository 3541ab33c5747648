// Stand-in for the Baidu map SDK's PoiSearch: looks up city and keyword with android.location.Geocoder.
package com.baidu.mapapi.search.poi;

import java.util.List;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		// Results come from Android's address geocoder, at most ten, with only location filled in,
		// not from Baidu's place search.
		SDKInitializer.getGeocoder().getFromLocationName(option.city + option.keyword, 10, new Geocoder.GeocodeListener() {
			public void onGeocode(List<Address> list) {
				PoiResult r = new PoiResult();
				for (Address a : list) {
					PoiInfo poi = new PoiInfo();
					poi.location = new LatLng(a.getLatitude(), a.getLongitude());
					r.pois.add(poi);
				}
				answer(r);
			}

			public void onError(String message) {
				answer(new PoiResult());
			}
		});
		return true;
	}

	private void answer(final PoiResult r) {
		if (r.pois.isEmpty()) {
			r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(r);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
