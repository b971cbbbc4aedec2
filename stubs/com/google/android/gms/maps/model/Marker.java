// Stand-in for Play services maps (not served here): a marker kept in memory; no info window shows.
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;
	private boolean visible = true, draggable;

	public Marker(LatLng position) {
		this.position = position;
	}

	public void setPosition(LatLng latLng) {
		position = latLng;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor icon) {
	}

	public void setTitle(String title) {
	}

	public void showInfoWindow() {
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
