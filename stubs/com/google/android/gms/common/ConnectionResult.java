// Stand-in for Play services (not served here): the connection result codes the app reads.
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
}
