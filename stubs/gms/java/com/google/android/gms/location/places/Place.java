/* Stand-in for Google Play services (needs the Play services app on a device): only the members Liberty calls. */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    LatLng getLatLng();
}
