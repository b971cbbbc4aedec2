/*
 * Holds a route's distance in kilometres and its path points.
 */
package com.obrifen.fusedlocation;

import java.util.ArrayList;

public class DirectionModel {
	public double distanceInKm = 0.0;
	public ArrayList<PolyLineLatLng> array = null;
}
