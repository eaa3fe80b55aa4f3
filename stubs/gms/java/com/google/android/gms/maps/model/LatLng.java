/* Stand-in for Google Play services maps (needs the Play services app on a device): only the members Liberty and android-maps-utils call; the map keeps what is drawn so it can be read. */
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
