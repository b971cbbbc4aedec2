/*
 * Callbacks for location service availability, connection changes and location updates.
 */
package com.obrifen.fusedlocation;

import android.location.Location;

public interface FusedListener {
	public void onNoPlayServices();
	public void onLocationServiceConnected();
	public void onLocationServiceDisconnected();
	public void onLocationServiceConnectionFailed();
	public void onLocationUpdate(Location loc);
}
