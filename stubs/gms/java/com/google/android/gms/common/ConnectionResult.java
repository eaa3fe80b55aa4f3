/* Stand-in for Google Play services (needs the Play services app on a device): only the members Liberty calls. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
