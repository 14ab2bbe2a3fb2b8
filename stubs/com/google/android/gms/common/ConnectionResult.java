/* Stand-in for Google Play services (no registry here serves it): only what the library calls. */
package com.google.android.gms.common;

/**
 * Why a connection to Play services failed; the library only receives it.
 */
public class ConnectionResult {
}
