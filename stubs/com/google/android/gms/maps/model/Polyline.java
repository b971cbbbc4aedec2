// Stand-in for Play services maps (not served here): a line kept in its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
	private final List<Polyline> map;
	private final PolylineOptions options;

	public Polyline(List<Polyline> map, PolylineOptions options) {
		this.map = map;
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return options.points;
	}

	public int getColor() {
		return options.color;
	}

	public void remove() {
		map.remove(this);
	}
}
