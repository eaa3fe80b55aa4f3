/* Stand-in for Google Play services maps (needs the Play services app on a device): only the members Liberty and android-maps-utils call; the map keeps what is drawn so it can be read. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
