// Replacement for the maps web services (geocode, directions), which can't be reached here: an
// HTTP server on a loopback port computing each answer from the request. Geocoding searches a few
// real places around Minneapolis; a route runs from the origin to the corner (origin's latitude,
// destination's longitude) and on to the destination. A run points the app here with
// AppSingleTon.HTTP_CLIENT.setProxy("127.0.0.1", server.getPort()).
package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsWebServices {
	private static final String[][] PLACES = {
			{ "Huntington Bank Stadium, Minneapolis, MN", "44.97650", "-93.22454" },
			{ "Coffman Memorial Union, Minneapolis, MN", "44.97299", "-93.23531" },
			{ "Stone Arch Bridge, Minneapolis, MN", "44.98059", "-93.25329" },
			{ "Mill City Museum, Minneapolis, MN", "44.97890", "-93.25703" },
			{ "U.S. Bank Stadium, Minneapolis, MN", "44.97372", "-93.25750" },
			{ "Target Field, Minneapolis, MN", "44.98172", "-93.27760" },
			{ "Walker Art Center, Minneapolis, MN", "44.96831", "-93.28864" },
			{ "Minneapolis Institute of Art, Minneapolis, MN", "44.95856", "-93.27366" },
			{ "Lake Harriet, Minneapolis, MN", "44.92213", "-93.30609" },
			{ "Minnehaha Falls, Minneapolis, MN", "44.91535", "-93.21103" },
			{ "Minnesota State Capitol, St Paul, MN", "44.95515", "-93.10223" },
			{ "Mall of America, Bloomington, MN", "44.85488", "-93.24218" } };

	private final HttpServer server;

	/** Starts serving on the given loopback port, 0 for any free one. */
	public MapsWebServices(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		byte[] body;
		try {
			// Any path not ending in /geocode/json is answered as a directions request, where the
			// real service would reject an unknown path.
			JSONObject json = exchange.getRequestURI().getPath().endsWith("/geocode/json") ? geocode(query.get("address"))
					: directions(query.get("origin"), query.get("destination"));
			body = json.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static JSONObject geocode(String address) throws JSONException {
		JSONArray results = new JSONArray();
		if (address == null || address.isBlank()) {
			return answer("INVALID_REQUEST", "results", results);
		}
		// Every word of the query must occur in a place's name, so "stone arch" finds only the
		// bridge, whereas the real geocoder matches loosely and worldwide.
		String[] words = address.toLowerCase().trim().split("[\\s,]+");
		for (String[] place : PLACES) {
			boolean all = true;
			for (String word : words) {
				all &= place[0].toLowerCase().contains(word);
			}
			if (all) {
				JSONObject location = new JSONObject().put("lat", Double.parseDouble(place[1]))
						.put("lng", Double.parseDouble(place[2]));
				results.put(new JSONObject().put("formatted_address", place[0])
						.put("geometry", new JSONObject().put("location", location)));
			}
		}
		return answer(results.length() > 0 ? "OK" : "ZERO_RESULTS", "results", results);
	}

	private static JSONObject directions(String origin, String destination) throws JSONException {
		double[] from = latLng(origin), to = latLng(destination);
		JSONArray routes = new JSONArray();
		if (from == null || to == null) {
			return answer("INVALID_REQUEST", "routes", routes);
		}
		if (from[0] == to[0] && from[1] == to[1]) {
			return answer("ZERO_RESULTS", "routes", routes);
		}
		double[] corner = { from[0], to[1] };
		long metres = Math.round(greatCircle(from, corner) + greatCircle(corner, to));
		JSONObject leg = new JSONObject().put("distance", new JSONObject().put("value", metres));
		routes.put(new JSONObject().put("legs", new JSONArray().put(leg))
				.put("overview_polyline", new JSONObject().put("points", encode(from, corner, to))));
		return answer("OK", "routes", routes);
	}

	private static JSONObject answer(String status, String name, JSONArray list) throws JSONException {
		return new JSONObject().put("status", status).put(name, list);
	}

	/**
	 * Only "lat,lng" text is understood: a place name as origin or destination gives
	 * INVALID_REQUEST, whereas the real directions service also accepts addresses.
	 */
	private static double[] latLng(String text) {
		try {
			String[] parts = text.split(",");
			return parts.length == 2 ? new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) } : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static double greatCircle(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** The encoded polyline format: each coordinate as a delta in 1e-5 degrees, 5 bits a char. */
	private static String encode(double[]... points) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] point : points) {
			long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
			for (long delta : new long[] { lat - lastLat, lng - lastLng }) {
				long value = delta < 0 ? ~(delta << 1) : delta << 1;
				for (; value >= 0x20; value >>= 5) {
					out.append((char) ((0x20 | (value & 0x1f)) + 63));
				}
				out.append((char) (value + 63));
			}
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}
}
