// Stand-in for the Baidu map SDK's GeoCoder: hands on to android.location.Geocoder, answers on the UI thread.
package com.baidu.mapapi.search.geocode;

import java.util.List;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public static String addressText(Address a) {
		if (a.getMaxAddressLineIndex() >= 0) {
			return a.getAddressLine(0);
		}
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(), a.getFeatureName() }) {
			if (s != null) {
				sb.append(s);
			}
		}
		return sb.toString();
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng ll = option.location;
		SDKInitializer.getGeocoder().getFromLocation(ll.latitude, ll.longitude, 1, new Geocoder.GeocodeListener() {
			public void onGeocode(List<Address> list) {
				answer(ll, list.isEmpty() ? null : list.get(0));
			}

			public void onError(String message) {
				answer(ll, null);
			}
		});
		return true;
	}

	private void answer(LatLng ll, Address a) {
		final ReverseGeoCodeResult r = new ReverseGeoCodeResult();
		// Reverse results never carry an error in this stub: with no address found, the text is
		// just "latitude,longitude", whereas Baidu's SDK reports a failed lookup through error.
		r.address = ll.latitude + "," + ll.longitude;
		if (a != null) {
			r.address = addressText(a);
			r.detail.city = a.getLocality() != null ? a.getLocality() : "";
			r.detail.district = a.getSubLocality() != null ? a.getSubLocality() : "";
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(r);
				}
			}
		});
	}

	/**
	 * The city is only prefixed to the query text here, not applied as a search restriction as in
	 * Baidu's GeoCodeOption.
	 */
	public boolean geocode(GeoCodeOption option) {
		SDKInitializer.getGeocoder().getFromLocationName(option.city + option.address, 1, new Geocoder.GeocodeListener() {
			public void onGeocode(List<Address> list) {
				answer(list.isEmpty() ? null : new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude()));
			}

			public void onError(String message) {
				answer(null);
			}
		});
		return true;
	}

	private void answer(LatLng location) {
		final GeoCodeResult r = new GeoCodeResult();
		r.location = location;
		if (location == null) {
			r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(r);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
