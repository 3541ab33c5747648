// Stand-in for the Baidu location SDK's LocationClient: fixes from the host's GPS provider, delivered on the UI thread,
// once for a scan span under 1000 ms, else at each span.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;

public class LocationClient {
	private static final String TAG = "LocationClient";
	private LocationManager manager;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started, waiting, pending;

	private LocationListener gps = new LocationListener() {
		public void onLocationChanged(Location fix) {
			if (waiting) {
				waiting = false;
				deliver(fix);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private Runnable tick = new Runnable() {
		public void run() {
			request();
			handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** a running client takes the new scan span at once: its next fix comes one new span from now */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
		if (started) {
			handler.removeCallbacks(tick);
			if (option.scanSpan >= 1000) {
				handler.postDelayed(tick, option.scanSpan);
			}
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		try {
			// Only the GPS provider is used in this stub, while the Baidu SDK also positions by
			// network, so where GPS gets no fix no location arrives here.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps, Looper.getMainLooper());
		} catch (Exception e) {
			Log.w(TAG, "requestLocationUpdates: " + e);
		}
		if (option.scanSpan >= 1000) {
			handler.post(tick);
		} else {
			request();
		}
	}

	public void stop() {
		started = false;
		waiting = false;
		handler.removeCallbacks(tick);
		manager.removeUpdates(gps);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * This stub returns only 0 or 1; the Baidu SDK also returns other codes, such as for no
	 * registered listener or for requests too close together.
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		request();
		return 0;
	}

	private void request() {
		if (pending) {
			return;
		}
		Location fix = null;
		try {
			fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			Log.w(TAG, "getLastKnownLocation: " + e);
		}
		if (fix == null) {
			waiting = true;
		} else {
			deliver(fix);
		}
	}

	private void deliver(final Location fix) {
		pending = true;
		if (!option.needAddress) {
			post(new BDLocation(fix, null));
			return;
		}
		SDKInitializer.getGeocoder().getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
			public void onGeocode(List<Address> list) {
				post(new BDLocation(fix, list.isEmpty() ? null : list.get(0)));
			}

			public void onError(String message) {
				post(new BDLocation(fix, null));
			}
		});
	}

	private void post(final BDLocation location) {
		handler.post(new Runnable() {
			public void run() {
				pending = false;
				if (started) {
					for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
						l.onReceiveLocation(location);
					}
				}
			}
		});
	}
}
