package com.obrifen.fusedlocation;

/**
 * One decoded point of a route's polyline.
 */
public class PolyLineLatLng {
	public double latitude;
	public double longitude;

	public PolyLineLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
