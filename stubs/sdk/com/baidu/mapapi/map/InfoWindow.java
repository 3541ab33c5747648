// Stand-in for the Baidu map SDK's InfoWindow: a view shown at a point; a click on the view is a tap on the window.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private View view;
	private LatLng position;

	public InfoWindow(View view, LatLng position, final OnInfoWindowClickListener listener) {
		this.view = view;
		this.position = position;
		if (listener != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onInfoWindowClick();
				}
			});
		}
	}

	public View getView() {
		return view;
	}

	public LatLng getPosition() {
		return position;
	}
}
