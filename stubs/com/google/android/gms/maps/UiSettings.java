// Stand-in for Play services maps (not served here): a plain map has no gestures.
package com.google.android.gms.maps;

public final class UiSettings {
	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
