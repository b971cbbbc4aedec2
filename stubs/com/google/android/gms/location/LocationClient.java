// Stand-in for Play services location (not served here): connects asynchronously on the main
// looper and hands requests to the platform LocationManager's GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {
	private final LocationManager manager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();
	private boolean connected;

	/**
	 * failedListener is ignored, so no failure is ever reported; the Play services client calls it
	 * when connecting fails.
	 */
	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(() -> {
			connected = true;
			callbacks.onConnected(null);
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public android.location.Location getLastLocation() {
		return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
		removeLocationUpdates(listener);
		android.location.LocationListener forwarder = listener::onLocationChanged;
		forwarders.put(listener, forwarder);
		// Only GPS and the fastest interval are used; priority is ignored.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, 0,
				forwarder, Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener forwarder = forwarders.remove(listener);
		if (forwarder != null) {
			manager.removeUpdates(forwarder);
		}
	}
}
