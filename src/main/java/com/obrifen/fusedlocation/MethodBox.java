package com.obrifen.fusedlocation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers: network state, dialing, the directions request and its answer.
 */
public class MethodBox {

	public boolean isInternetConnected() {
		ConnectivityManager manager = (ConnectivityManager) AppSingleTon.CONTEXT
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void callPhone(Activity activity, String number) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public String getDirectionUrl(String mode, String startLatitude, String startLongitude,
			String endLatitude, String endLongitude) {
		return AppSingleTon.URL_DIRECTION + "origin=" + startLatitude + "," + startLongitude
				+ "&destination=" + endLatitude + "," + endLongitude + "&sensor=false&mode=" + mode;
	}

	/**
	 * Reads the first route's first leg distance and its overview polyline. Any other status, no
	 * route or an unreadable answer leaves the distance at 0, which means no route.
	 */
	public DirectionModel getAllLatLngInDirection(String response) {
		DirectionModel model = new DirectionModel();
		try {
			JSONObject json = new JSONObject(response);
			if (json.getString("status").equals("OK")) {
				JSONObject route = json.getJSONArray("routes").getJSONObject(0);
				double metres = route.getJSONArray("legs").getJSONObject(0)
						.getJSONObject("distance").getDouble("value");
				model.array = decodePolyline(route.getJSONObject("overview_polyline").getString("points"));
				model.distanceInKm = metres / 1000;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Encoded polyline format: each coordinate a delta from the last point in 1e-5 degrees, 5 bits a char.
	 */
	private ArrayList<PolyLineLatLng> decodePolyline(String encoded) {
		ArrayList<PolyLineLatLng> points = new ArrayList<PolyLineLatLng>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int shift = 0, result = 0, b;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				delta[k] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			points.add(new PolyLineLatLng(lat / 1e5, lng / 1e5));
		}
		return points;
	}
}
