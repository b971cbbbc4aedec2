/*
 * Drives AppActivity under Robolectric through location fixes, address search, suggestions, route
 * costing, the fares dialog and the dial and close buttons, with the app's shared HTTP client sent
 * through a local MapsWebServices. Each test gets a fresh server and activity from setUp, and
 * tearDown stops the server. Main-looper work is flushed with idle after each action, while server
 * answers, which arrive off the main thread, are awaited by polling in waitFor. The map's
 * in-memory markers and polylines are read directly, with marker 0 taken as the current position
 * and marker 1 as the destination.
 */
package com.obrifen.fusedlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservices.MapsWebServices;

/** Each job through AppActivity as the manifest starts it, against the maps web services replacement. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	/**
	 * Both points equal server entries: STADIUM is Huntington Bank Stadium and STONE_ARCH is Stone
	 * Arch Bridge, so geocoding "stone arch" puts the destination exactly here.
	 */
	private static final LatLng STADIUM = new LatLng(44.97650, -93.22454);
	private static final LatLng STONE_ARCH = new LatLng(44.98059, -93.25329);

	private MapsWebServices server;
	private ActivityController<AppActivity> controller;
	private AppActivity activity;
	private GoogleMap map;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take any free loopback port, which getPort then reports.
		server = new MapsWebServices(0);
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		// Through this proxy, every request of the shared client reaches the local server whatever
		// host its URL names.
		AppSingleTon.HTTP_CLIENT.setProxy("127.0.0.1", server.getPort());
		map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Relies on the activity adding the current-position marker before the destination one; the
	 * start test checks that there are two.
	 */
	private Marker current() {
		return map.markers.get(0);
	}

	private Marker destination() {
		return map.markers.get(1);
	}

	/**
	 * Moving the clock 10 s before each fix keeps it clear of the GPS provider's minimum time
	 * between updates, taken from the request's fastest interval, as long as that is at most 10 s.
	 */
	private void fix(LatLng at) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(at.latitude);
		location.setLongitude(at.longitude);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		idle();
	}

	/**
	 * Polls up to 500 times 10 ms apart, about 5 s: the sleep gives the server's thread time to
	 * answer, and idle runs whatever that answer posted to the main looper.
	 */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Passes on any toast, so callers reset ShadowToast between checks to keep an earlier toast
	 * from satisfying the wait.
	 */
	private void waitForToast(String text) throws InterruptedException {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void search(String address) {
		AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.editText_address);
		// Robolectric's activity reports as focused only the view it is told of: the user's tap in the box.
		shadowOf(activity).setCurrentFocus(box);
		// The false skips the box's filtering, so setting the text sends no suggestion request of
		// its own.
		box.setText(address, false);
		click(R.id.go);
	}

	private int locationIcon() {
		return shadowOf(((ImageView) activity.findViewById(R.id.imageView_current_location)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Leaves the current marker at STADIUM and the destination marker visible at Stone Arch
	 * Bridge.
	 */
	private void bothEnds() throws InterruptedException {
		fix(STADIUM);
		search("stone arch");
		waitFor(() -> destination().isVisible());
	}

	/** Calculate; returns the distance shown. */
	private double calculate() throws InterruptedException {
		// Clearing first means the wait ends only when this calculation has added its own line.
		map.polylines.clear();
		click(R.id.calculate_cost);
		waitFor(() -> !map.polylines.isEmpty());
		String distance = ((TextView) activity.findViewById(R.id.textView_distance)).getText().toString();
		assertTrue(distance, distance.startsWith("Distance : ") && distance.endsWith("km"));
		// "Distance : " is 11 characters and "km" the last 2, so for "Distance : 2.400km" this
		// parses 2.400.
		return Double.parseDouble(distance.substring(11, distance.length() - 2));
	}

	private String cost() {
		return ((TextView) activity.findViewById(R.id.textView_cost)).getText().toString();
	}

	@Test
	public void startShowsMapControlsAndBannerWithMarkersHidden() {
		assertEquals(2, map.markers.size());
		assertFalse(current().isVisible());
		assertFalse(destination().isVisible());
		LinearLayout ads = (LinearLayout) activity.findViewById(R.id.ads_container);
		assertTrue(ads.getChildAt(0) instanceof AdView);
		assertEquals(View.GONE, activity.findViewById(R.id.info_layout).getVisibility());
	}

	@Test
	public void fixesMoveMarkerAndCameraOnlyAfterMoreThan30Metres() {
		fix(STADIUM);
		assertTrue(current().isVisible());
		assertEquals(STADIUM, current().getPosition());
		assertEquals(STADIUM, map.getCameraPosition().target);

		// 0.0001 degree of latitude is about 11 m, under 30 m, so the marker moves but the camera
		// stays.
		LatLng near = new LatLng(STADIUM.latitude + 0.0001, STADIUM.longitude);
		fix(near);
		assertEquals(near, current().getPosition());
		assertEquals(STADIUM, map.getCameraPosition().target);

		// 0.001 degree is about 111 m, over 30 m, so camera and stored location follow too.
		LatLng far = new LatLng(STADIUM.latitude + 0.001, STADIUM.longitude);
		fix(far);
		assertEquals(far, current().getPosition());
		assertEquals(far, map.getCameraPosition().target);
		assertEquals(far.latitude, activity.getCurrentLocation().getLatitude(), 0);
	}

	@Test
	public void locationButtonStopsAndResumesUpdatesAndLeavingStopsThem() {
		fix(STADIUM);
		click(R.id.imageView_current_location);
		assertEquals(R.drawable.ic_action_location_found_off, locationIcon());
		fix(STONE_ARCH);
		assertEquals(STADIUM, current().getPosition());

		click(R.id.imageView_current_location);
		assertEquals(R.drawable.ic_action_location_found, locationIcon());
		fix(STONE_ARCH);
		assertEquals(STONE_ARCH, current().getPosition());

		// After the activity is destroyed, a fix no longer moves the marker.
		controller.pause().stop().destroy();
		fix(STADIUM);
		assertEquals(STONE_ARCH, current().getPosition());
	}

	@Test
	public void goShowsDestinationAtFirstMatchAndMovesCamera() throws InterruptedException {
		search("stone arch");
		waitFor(() -> destination().isVisible());
		assertEquals(STONE_ARCH, destination().getPosition());
		assertEquals(STONE_ARCH, map.getCameraPosition().target);

		// Equals the server's Target Field entry.
		LatLng targetField = new LatLng(44.98172, -93.27760);
		search("Target Field");
		// The destination is already visible from the first search, so the wait is for the marker
		// to move.
		waitFor(() -> targetField.equals(destination().getPosition()));
		assertEquals(targetField, map.getCameraPosition().target);
	}

	@Test
	public void addressNotFoundAndEmptyBoxAreRefused() throws InterruptedException {
		// No place name holds the word "atlantis", so the server answers ZERO_RESULTS; the blank
		// box that follows gets the same toast.
		search("atlantis");
		waitForToast("Couldn't find this address.");
		ShadowToast.reset();
		search("  ");
		waitForToast("Couldn't find this address.");
		assertFalse(destination().isVisible());
	}

	@Test
	public void noConnectionMakesNoRequest() {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app must refuse before any request: the toast shows at once,
		// with no idle, and calculating opens no dialog.
		shadowOf(manager).setActiveNetworkInfo(null);
		search("stone arch");
		assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
		click(R.id.calculate_cost);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedRequestsAreReported() throws InterruptedException {
		bothEnds();
		// No retries and no wait between them, so the failure after the server stops is reported
		// quickly.
		AppSingleTon.HTTP_CLIENT.setMaxRetriesAndTimeout(0, 0);
		server.stop();
		search("target field");
		waitForToast("Address can't find this time!");
		ShadowToast.reset();
		click(R.id.calculate_cost);
		waitForToast("Direction parsing error");
	}

	@Test
	public void typingOffersMatchingAddresses() throws InterruptedException {
		AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.editText_address);
		box.requestFocus();
		box.setText("minneapolis stadium");
		// Two place names contain both "minneapolis" and "stadium", and the server lists them in
		// table order, so item 1 is U.S. Bank Stadium.
		waitFor(() -> box.getAdapter().getCount() == 2);
		assertEquals("U.S. Bank Stadium, Minneapolis, MN", box.getAdapter().getItem(1));
	}

	@Test
	public void calculateShowsRouteDistanceAndCostThenCallAndClose() throws InterruptedException {
		bothEnds();
		double km = calculate();
		LatLng corner = new LatLng(STADIUM.latitude, STONE_ARCH.longitude);
		// The server's route turns at the corner (start latitude, end longitude) and reports whole
		// metres from its own great-circle formula, hence the 0.01 km tolerance.
		assertEquals((AppActivity.getDistance(STADIUM, corner) + AppActivity.getDistance(corner, STONE_ARCH)) / 1000, km, 0.01);
		// With no fares set, the cost is 4.25 plus 1.748 per km, printed to three decimals: 2 km
		// gives "Cost : $7.746".
		assertEquals(String.format("Cost : $%.3f", 4.25 + 1.748 * km), cost());

		assertEquals(activity.getResources().getColor(R.color.orange), map.polylines.get(0).getColor());
		// The three decoded points (origin, corner, destination) come with each end once more,
		// first and last. Exact equality holds because each coordinate has five decimals: 44.97650
		// becomes 4497650 in 1e-5 degrees, and dividing that by 1e5 gives back the same double.
		assertEquals(Arrays.asList(STADIUM, STADIUM, corner, STONE_ARCH, STONE_ARCH), map.polylines.get(0).getPoints());

		click(R.id.call_phone);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number passed to the dial intent; the test starts only ACTION_DIAL, so no call is
		// placed.
		assertEquals("tel:55501000000", dial.getDataString());
		click(R.id.close);
		assertEquals(View.GONE, activity.findViewById(R.id.info_layout).getVisibility());
	}

	@Test
	public void draggedDestinationIsTheNextRouteEnd() throws InterruptedException {
		bothEnds();
		// Dropping the destination here must make it the end of the next route, which turns at the
		// start's latitude and this longitude.
		LatLng dropped = new LatLng(44.99, -93.26);
		map.dragMarker(destination(), dropped);
		calculate();
		assertEquals(Arrays.asList(STADIUM, STADIUM, new LatLng(STADIUM.latitude, dropped.longitude), dropped, dropped),
				map.polylines.get(0).getPoints());
	}

	@Test
	public void noRouteDrawsNothing() throws InterruptedException {
		fix(STADIUM);
		// This address geocodes to exactly STADIUM, the current fix, so the server answers
		// ZERO_RESULTS and the distance stays 0.
		search("huntington bank stadium");
		waitFor(() -> destination().isVisible());
		click(R.id.calculate_cost);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog with this message must close with no line drawn and the info panel
		// still hidden.
		waitFor(() -> "Pulling driving direction....".equals(shadowOf(progress).getMessage()) && !progress.isShowing());
		assertTrue(map.polylines.isEmpty());
		assertEquals(View.GONE, activity.findViewById(R.id.info_layout).getVisibility());
	}

	@Test
	public void directionAnswerRules() {
		// A leg of 1234 m must give 1.234 km, and the encoded points must decode to the three
		// documented coordinates.
		DirectionModel model = AppSingleTon.METHOD_BOX.getAllLatLngInDirection("{\"status\":\"OK\",\"routes\":[{"
				+ "\"legs\":[{\"distance\":{\"value\":1234}}],\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}");
		assertEquals(1.234, model.distanceInKm, 1e-9);
		double[] documented = { 38.5, -120.2, 40.7, -120.95, 43.252, -126.453 };
		assertEquals(3, model.array.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(documented[2 * i], model.array.get(i).latitude, 1e-9);
			assertEquals(documented[2 * i + 1], model.array.get(i).longitude, 1e-9);
		}
		// An empty routes array throws at getJSONObject(0), and text that is not JSON throws at
		// parsing; both leave the distance at 0.
		assertEquals(0, AppSingleTon.METHOD_BOX.getAllLatLngInDirection("{\"status\":\"OK\",\"routes\":[]}").distanceInKm, 0);
		assertEquals(0, AppSingleTon.METHOD_BOX.getAllLatLngInDirection("not json").distanceInKm, 0);
	}

	@Test
	public void faresDialogSetsTheNextCostAndRefusesAnEmptyField() throws InterruptedException {
		bothEnds();
		// 2 per km and 3 initial; the dialog then closes, so it is no longer under the tag "".
		setFares("2", "3");
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));
		double km = calculate();
		assertEquals(String.format("Cost : $%.3f", 3 + 2 * km), cost());

		// The empty initial field fails to parse, so the toast shows, the dialog stays open and
		// the listener is not called, leaving the cost at 3 + 2 per km.
		setFares("5", "");
		assertEquals("Enter both fares.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("").isVisible());
		calculate();
		assertEquals(String.format("Cost : $%.3f", 3 + 2 * km), cost());
	}

	private void setFares(String perkilo, String initial) {
		click(R.id.menu);
		// The menu button adds the fares dialog under the empty tag.
		View dialog = ((MyCustomDialog) activity.getSupportFragmentManager().findFragmentByTag("")).getView();
		((EditText) dialog.findViewById(R.id.editText_perkilo)).setText(perkilo);
		((EditText) dialog.findViewById(R.id.editText_initial)).setText(initial);
		dialog.findViewById(R.id.set).performClick();
		idle();
	}
}
