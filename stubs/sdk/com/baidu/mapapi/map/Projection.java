// Stand-in for the Baidu map SDK's Projection: Web Mercator screen points around the map centre at its zoom.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private MapStatus status;
	private int width, height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	private double size() {
		return 256 * Math.pow(2, status.zoom);
	}

	private static double x(double lng) {
		return (lng + 180) / 360;
	}

	private static double y(double lat) {
		double r = Math.toRadians(lat);
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
	}

	public Point toScreenLocation(LatLng ll) {
		double s = size();
		return new Point((int) Math.round((x(ll.longitude) - x(status.target.longitude)) * s + width / 2),
				(int) Math.round((y(ll.latitude) - y(status.target.latitude)) * s + height / 2));
	}

	public LatLng fromScreenLocation(Point p) {
		double s = size();
		double x = x(status.target.longitude) + (p.x - width / 2) / s;
		double y = y(status.target.latitude) + (p.y - height / 2) / s;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}
}
