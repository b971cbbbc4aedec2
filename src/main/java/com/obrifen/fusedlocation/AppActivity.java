/*
 * Shows a map with the device's position and a chosen destination, draws a driving route between
 * them and prices the trip. onCreate wires each control, starts the fused location client and
 * builds the two markers. Location updates move the current marker. Typing an address geocodes it
 * into the destination marker, which can also be dragged. Tapping the cost control fetches
 * directions for currentLatLng and destinationLatLng, draws the returned points as one polyline
 * and shows distance and cost in the info layout. Network calls share one progress dialog, and
 * their results reach the UI through the asynchronous handler callbacks.
 */
package com.obrifen.fusedlocation;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends FragmentActivity {

	// GOOGLE MAPS
	private GoogleMap googleMap = null;

	// MARKERS
	private Marker currentMarker = null;
	private Marker destinationMarker = null;

	// MARKER OPTIONS
	private MarkerOptions currentMarkerOption = null;
	private MarkerOptions destinationMarkerOption = null;

	// LatLng
	public LatLng currentLatLng = null;
	/**
	 * Set from the first geocoding result or from the end of a marker drag; while it is null the
	 * cost control does nothing.
	 */
	private LatLng destinationLatLng = null;

	// LOCATION SERVICE
	private LocationClient locationclient = null;
	private LocationRequest locationrequest = null;
	private LocationListener locationUpdateListener = null;
	private GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks = null;
	private GooglePlayServicesClient.OnConnectionFailedListener onConnectionFailedListener = null;

	// VARIABLES
	private ProgressDialog progressDialog = null;
	/**
	 * Mirrors whether updates are requested; it starts true because onConnected requests them as
	 * soon as the client connects, so the first tap on the location icon turns them off.
	 */
	private boolean should_fetch_current_location = true;
	/**
	 * Result of the latest direction request; showInfoLayout and getCost read it, so they run only
	 * after a response has arrived.
	 */
	private DirectionModel diModel = null;
	/**
	 * Route points handed to the polyline: the current position, then every point from the
	 * direction model, then the destination.
	 */
	private ArrayList<LatLng> arrayPoints = null;
	private Polyline polyLine = null;
	private ArrayList<PolyLineLatLng> polylineArray;
	private PolylineOptions polylineOptions;

	// Layouts
	private LinearLayout go, callPhone, closeInfo, infoLayout;
	private ImageView moveCurrentLocation;
	private AutoCompleteTextView typedAddress;
	private TextView txtDistance, txtCost;
	private LinearLayout calculateCost, menu;

	private double initialCost, perkiloCost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity);
		
		// These defaults hold until the menu dialog reports new rates; with them a 10 km trip
		// costs 1.748 × 10 + 4.25 = 21.73.
		initialCost = 4.25;
		perkiloCost = 1.748;
		
		// Initializing current location moving feature
		initCurrentLocation();

		// Initialize Location service
		StartLocationService();

		// INITIALIZE GOOGLE MAP
		initilizeMap();

		// Initializing address typing
		initTypeAddress();

		// INITIALIZE CALCULATION LAYOUT (CALLING INFO LAYOUT)
		initCalculationLayout();

		// INITIALIZE CALCULATING COST AND RETRIEVING DISTANCE
		initCalculateCost();

		// INITIALIZE MENU LAYOUT
		initMenu();

		// INITIALIZING ADS
		initAds();
	}

	/**
	 * INITIALIZE ADS
	 */
	private void initAds() {
		// The banner is built in code and added to the ads container before the ad is requested.
		AdView adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ads_container);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * INITIALIZE CALCULATION LAYOUT (CALLING INFO LAYOUT)
	 */
	private void initCalculationLayout() {
		// Calculation INFO layout
		infoLayout = (LinearLayout) findViewById(R.id.info_layout);

		// TEXT INFO
		txtCost = (TextView) findViewById(R.id.textView_cost);
		txtDistance = (TextView) findViewById(R.id.textView_distance);

		// Calling options
		callPhone = (LinearLayout) findViewById(R.id.call_phone);

		// Close info
		closeInfo = (LinearLayout) findViewById(R.id.close);

		// Calling
		callPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSingleTon.METHOD_BOX.callPhone(AppActivity.this,
						"55501000000");
			}
		});

		// CLosing view
		closeInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only hides the panel; the route line and diModel are kept, and the next cost
				// calculation shows the panel again.
				infoLayout.setVisibility(LinearLayout.GONE);
			}
		});
	}

	/**
	 * INITIALIZE MENU OPTION
	 */
	private void initMenu() {
		menu = (LinearLayout) findViewById(R.id.menu);
		menu.setOnClickListener(new View.OnClickListener() {

			// One listener is created with the click handler and reused for every dialog opened
			// from the menu.
			CostSetListener listener = new CostSetListener() {

				@Override
				public void onCostSet(double perkilo, double initial) {
					// New rates apply from the next getCost call; a cost already on screen is not
					// recomputed.
					initialCost = initial;
					perkiloCost = perkilo;

				}
			};

			@Override
			public void onClick(View v) {
				MyCustomDialog dialog = new MyCustomDialog();
				dialog.setListener(listener);
				dialog.show(getSupportFragmentManager(), "");

			}
		});
	}

	public Location getCurrentLocation() {
		// Asks the location client for its last known fix, which can differ from currentLatLng,
		// the value kept by the update listener.
		return locationclient.getLastLocation();
	}

	void initTypeAddress() {
		// Initializing address texview and auto completion adapter
		typedAddress = (AutoCompleteTextView) findViewById(R.id.editText_address);
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(AppActivity.this);
		// The adapter supplies suggestions while typing; findAddress uses only the final text.
		typedAddress.setAdapter(adapter);

		// Searching initialize
		go = (LinearLayout) findViewById(R.id.go);
		go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();

				// The old route is cleared before a new search because the destination is about to
				// change.
				if (polyLine != null) {
					polyLine.remove();
				}

				if (AppSingleTon.METHOD_BOX.isInternetConnected()) {
					findAddress();
				} else {
					showToast("No Internet Connection.");
				}
			}
		});
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard for the focused view's window so the map is visible while the
		// search runs.
		inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void initCalculateCost() {
		// CALCULATE COST
		calculateCost = (LinearLayout) findViewById(R.id.calculate_cost);
		calculateCost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppSingleTon.METHOD_BOX.isInternetConnected()) {
					// Both ends must be known; until a location fix and a destination exist, the
					// tap silently does nothing.
					if ((currentLatLng != null) && (destinationLatLng != null)) {
						pullDrivingDirection();
					}
				} else {
					showToast("No Internet Connection.");
				}

			}
		});
	}

	private void showInfoLayout() {
		infoLayout.setVisibility(LinearLayout.VISIBLE);
		txtDistance.setText("Distance : " + diModel.distanceInKm + "km");
		// Three decimals, so a cost of 21.73 prints as "Cost : $21.730".
		txtCost.setText(String.format("Cost : $%.3f", getCost()));
	}

	private double getCost() {
		double cost = 0;
		double dis = diModel.distanceInKm;
		// A zero distance, which the direction handler treats as no route, gives a cost of 0
		// rather than the initial charge alone.
		if (dis != 0) {
			// Linear fare: 10 km at the default rates is 1.748 × 10 + 4.25 = 21.73.
			cost = (perkiloCost * dis) + initialCost;
		}
		return cost;
	}

	/**
	 * THIS METHOD FETCH THE ADDRESS
	 */
	private void findAddress() {
		// Trimmed so leading or trailing spaces don't reach the geocoding query.
		String address = typedAddress.getText().toString().trim();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				showUpdateProgressDialog("searching address...");
				super.onStart();
			}

			@Override
			public void onFinish() {
				dismissProgressDialog();
				super.onFinish();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				dismissProgressDialog();
				parseAddressResponse(response);
			}

			@Override
			public void onFailure(Throwable throwable, String content) {
				dismissProgressDialog();
				showToast("Address can't find this time!");
				super.onFailure(throwable, content);
			}
		};

		// Geocoding endpoint queried with the typed address; sensor=true is sent with every
		// request.
		String url = "http://maps.googleapis.com/maps/api/geocode/json?";
		RequestParams params = new RequestParams();
		params.put("address", address);
		params.put("sensor", "true");

		// Runs asynchronously: onStart shows the dialog, then onSuccess or onFailure handles the
		// result and onFinish closes the dialog.
		AppSingleTon.HTTP_CLIENT.get(url, params, handler);
	}

	/**
	 * PARSING ADDRESS RESPONSE, ONLY THE FIRST RESULT IS USED
	 */
	private void parseAddressResponse(String response) {
		JSONObject json;
		try {
			json = new JSONObject(response);
			// getString throws JSONException when the status field is missing, which ends in the
			// parsing-error toast.
			String status = json.getString("status");
			// Any status other than OK, such as a zero-results answer, shows the not-found toast.
			if (status.equals("OK")) {
				JSONArray resultsArray = json.getJSONArray("results");
				// Only the first result is used, and an empty results list does nothing.
				if (resultsArray.length() > 0) {
					JSONObject obj = resultsArray.getJSONObject(0)
							.getJSONObject("geometry")
							.getJSONObject("location");
					// Coordinates are read through their text form and parsed, so numeric JSON
					// values are accepted.
					double lat = Double.parseDouble(obj.getString("lat"));
					double lng = Double.parseDouble(obj.getString("lng"));
					LatLng latLng = new LatLng(lat, lng);
					moveDestinationMarker(latLng);
				}
			} else {
				showToast("Couldn't find this address.");
			}
		} catch (JSONException e) {
			showToast("Address parsing error!");
			e.printStackTrace();
		}
	}

	// Shows the destination marker at the given position and centers the map on it
	private void moveDestinationMarker(LatLng latLng) {
		destinationLatLng = latLng;
		// Zoom 17 matches the level used when the current position centres the map.
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 17);
		destinationMarker.setVisible(true);
		googleMap.moveCamera(update);
		destinationMarker.setPosition(latLng);
	}

	/**
	 * INITIALIZING GOOGLE MAP AND FUTHER INITIALIZATION
	 */
	@SuppressLint("NewApi")
	private void initilizeMap() {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// The map can be null; in that case no markers are created.
		googleMap = mapFragment.getMap();

		if (googleMap != null) {

			// Both markers start hidden at this fixed point, and the camera opens here until a fix
			// arrives.
			LatLng iniLoc = new LatLng(44.97651081283853, -93.2245754142059);
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(iniLoc));
			// Pinch zoom is disabled; each camera move in this class sets zoom 17 explicitly.
			googleMap.getUiSettings().setZoomGesturesEnabled(false);

			currentMarkerOption = new MarkerOptions();
			currentMarkerOption.position(iniLoc);

			currentMarker = googleMap.addMarker(currentMarkerOption);
			// Hue 120 gives a green marker, which sets it apart from the red destination marker
			// (hue 0).
			currentMarker.setIcon(BitmapDescriptorFactory.defaultMarker(120));
			currentMarker.setTitle("Current Position");
			currentMarker.showInfoWindow();
			// Stays hidden until the first location update makes it visible.
			currentMarker.setVisible(false);

			// Initializing Destination marker
			initDestinationMarker();
		}
	}

	/**
	 * INITIALIZING DESTINATION MARKER INITIALZATION
	 */
	private void initDestinationMarker() {
		LatLng iniLoc = new LatLng(44.97651081283853, -93.2245754142059);
		destinationMarkerOption = new MarkerOptions();
		destinationMarkerOption.position(iniLoc);

		destinationMarker = googleMap.addMarker(destinationMarkerOption);
		destinationMarker.setIcon(BitmapDescriptorFactory.defaultMarker(0));
		// Draggable so the user can adjust the destination; the drag-end callback below stores the
		// new position.
		destinationMarker.setDraggable(true);
		destinationMarker.setTitle("Destination Position");
		destinationMarker.showInfoWindow();
		destinationMarker.setVisible(false);

		googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDragStart(Marker marker) {
			}

			@Override
			public void onMarkerDrag(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				// Only the final position is stored; route and cost are refreshed only when the
				// cost control is tapped again.
				destinationLatLng = marker.getPosition();
			}
		});

	}

	/**
	 * THIS METHOD WILL CALL DIRECTION
	 */
	private void pullDrivingDirection() {
		// Coordinates are turned into text for getDirectionUrl, which builds the request URL from
		// them.
		String startLatitude = String.valueOf(currentLatLng.latitude);
		String startLongitude = String.valueOf(currentLatLng.longitude);
		String endLatitude = String.valueOf(destinationLatLng.latitude);
		String endLongitude = String.valueOf(destinationLatLng.longitude);

		AsyncHttpResponseHandler asyncHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable e, String content) {
				dismissProgressDialog();
				showToast("Direction parsing error");
				super.onFailure(e, content);
			}

			@Override
			public void onSuccess(String result) {
				// A fresh list for each response, so points from an earlier route are not carried
				// over.
				arrayPoints = new ArrayList<LatLng>();
				diModel = AppSingleTon.METHOD_BOX.getAllLatLngInDirection(result);
				// A zero distance means no usable route; nothing is drawn or shown and the dialog
				// simply closes in onFinish.
				if (diModel.distanceInKm != 0) {
					polylineArray = diModel.array;
					// Both endpoints are added explicitly so the line reaches both markers even if
					// the returned points stop short of them.
					arrayPoints.add(currentLatLng);
					for (int i = 0; i < polylineArray.size(); i++) {
						LatLng latLng = new LatLng(polylineArray.get(i).latitude, polylineArray.get(i).longitude);		
						arrayPoints.add(latLng);
					}
					arrayPoints.add(destinationLatLng);
					drawPolyLines();
					showInfoLayout();
				}
			}

			@Override
			public void onFinish() {
				dismissProgressDialog();
				super.onFinish();
			}

			@Override
			public void onStart() {
				showUpdateProgressDialog("Pulling driving direction....");
				super.onStart();
			}
		};
		String mode = "driving";
		String url = AppSingleTon.METHOD_BOX.getDirectionUrl(mode,
				startLatitude, startLongitude, endLatitude, endLongitude);
		AppSingleTon.HTTP_CLIENT.get(url, asyncHandler);
	}

	private void drawPolyLines() {
		if (polyLine != null) {
			// Only one route line exists at a time; the previous one is removed from the map
			// before drawing.
			polyLine.remove();
		}
		
		polylineOptions = new PolylineOptions();
		polylineOptions.color(AppSingleTon.RESOURCES.getColor(R.color.orange));
		// Width 5 px, with the colour taken from the orange resource through the shared Resources.
		polylineOptions.width(5);
		polylineOptions.addAll(arrayPoints);
        polyLine = googleMap.addPolyline(polylineOptions);
	}

	/**
	 * THIS METHOD WILL INITIALIZE CURRENT LOCATION FEATURES
	 */
	private void initCurrentLocation() {
		// Initializing and setting click listener current position
		moveCurrentLocation = (ImageView) findViewById(R.id.imageView_current_location);
		moveCurrentLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (locationclient == null) {
					return;
				}
				// Toggles updates only while connected; with no client or a disconnected one, the
				// tap does nothing.
				if ((should_fetch_current_location)
						&& (locationclient.isConnected())) {
					stopCurrentLocationFetching();
				} else if ((!should_fetch_current_location)
						&& (locationclient.isConnected())) {
					startCurrentLocationFetching();
				}
			}
		});
	}

	/**
	 * THIS METHOD WILL START FETCHING LOCATION FUNCTIONALITY
	 */
	private void startCurrentLocationFetching() {
		locationclient.requestLocationUpdates(locationrequest,
				locationUpdateListener);
		// The flag and the icon change together, so the icon always shows the current update
		// state.
		should_fetch_current_location = true;
		moveCurrentLocation.setImageResource(R.drawable.ic_action_location_found);
	}

	/**
	 * THIS METHOD WILL STOP FETCHING LOCATION
	 */
	private void stopCurrentLocationFetching() {
		locationclient.removeLocationUpdates(locationUpdateListener);
		should_fetch_current_location = false;
		moveCurrentLocation.setImageResource(R.drawable.ic_action_location_found_off);
	}

	/**
	 * For Finding out first location
	 */
	public void StartLocationService() {
		locationrequest = LocationRequest.create();
		// High accuracy, with updates every 10 s; if other requests produce fixes, they are
		// accepted as often as every 5 s.
		locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationrequest.setInterval(10000L);
		locationrequest.setFastestInterval(5000L);

		locationUpdateListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {

				LatLng latLon = new LatLng(location.getLatitude(),
						location.getLongitude());
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLon,
						17);

				// Updating marker
				if (!currentMarker.isVisible()) {
					currentMarker.setVisible(true);
				}

				// MOVING CAMERA VIEW POSITION
				if (currentLatLng == null) {
					googleMap.moveCamera(update);
				} else if ((currentLatLng != null)
						&& (getDistance(latLon, currentLatLng) > 30)) {
					googleMap.moveCamera(update);
				}
				// Marker and currentLatLng are updated on every fix, even when the camera stays
				// put.
				currentMarker.setPosition(latLon);
				currentLatLng = latLon;
			}
		};

		connectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {

			@Override
			public void onDisconnected() {
			}

			@Override
			public void onConnected(Bundle connectionHint) {
				// Updates start as soon as the connection is up, which matches the initial true of
				// should_fetch_current_location.
				locationclient.requestLocationUpdates(locationrequest,
						locationUpdateListener);
			}
		};

		onConnectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {

			@Override
			public void onConnectionFailed(ConnectionResult result) {
			}
		};

		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		// Without Play services the client stays null, so the location icon does nothing and
		// onDestroy has no client to release.
		if (resultCode == ConnectionResult.SUCCESS) {
			locationclient = new LocationClient(this, connectionCallbacks,
					onConnectionFailedListener);
			// connect returns at once, and onConnected fires later when the connection is ready.
			locationclient.connect();
		}
	}

	/**
	 * CALCULATING DISTANCE BETWEEN TWO POINTS
	 */
	public static double getDistance(LatLng StartP, LatLng EndP) {
		// Haversine distance in metres on a sphere of radius 6,366,000 m. For example, two points
		// 0.001° of latitude apart give dLat ≈ 1.745e-5 rad, the same value for c, and about 111
		// m.
		double lat1 = StartP.latitude;
		double lat2 = EndP.latitude;
		double lon1 = StartP.longitude;
		double lon2 = EndP.longitude;

		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.asin(Math.sqrt(a));
		return 6366000 * c;
	}

	private void showToast(final String msg) {
		// Posts to the UI thread so the HTTP callbacks can call it too.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(AppActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showUpdateProgressDialog(String message) {
		// One dialog is created lazily and reused by every request; it is cancelable, so the back
		// key can close it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(AppActivity.this);
			progressDialog.setCancelable(true);
		}
		// A dialog that is already showing only gets its message replaced, so overlapping requests
		// share one dialog.
		if (progressDialog.isShowing()) {
			progressDialog.setMessage(message);
		} else {
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		// Dismisses only when showing, so the repeated calls from onSuccess or onFailure and then
		// onFinish have no further effect.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Updates are removed and the client disconnected only when it is connected.
		if (locationclient != null && locationclient.isConnected()) {
			locationclient.removeLocationUpdates(locationUpdateListener);
			locationclient.disconnect();
		}
		super.onDestroy();
	}
}
