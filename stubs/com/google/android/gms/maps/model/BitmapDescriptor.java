// Stand-in for Play services maps (not served here): a marker image, which a plain map doesn't draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
