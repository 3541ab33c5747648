// Stand-in for the Baidu map SDK's MapStatusUpdate: a new zoom and/or centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private float zoom;
	private LatLng target;

	MapStatusUpdate(float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}

	MapStatus apply(MapStatus s) {
		return new MapStatus(Float.isNaN(zoom) ? s.zoom : zoom, target == null ? s.target : target);
	}
}
