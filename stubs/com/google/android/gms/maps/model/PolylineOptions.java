// Stand-in for Play services maps (not served here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<>();
	int color;

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/**
	 * Width is dropped; Play services keeps it.
	 */
	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> latLngs) {
		for (LatLng latLng : latLngs) {
			points.add(latLng);
		}
		return this;
	}
}
