/* Stand-in for Google Play services maps (needs the Play services app on a device): only the members Liberty and android-maps-utils call; the map keeps what is drawn so it can be read. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A move of the camera: a new target (null keeps it), a new zoom or a zoom step. */
public class CameraUpdate {
    final LatLng target;
    final Float zoom;
    final float zoomBy;

    CameraUpdate(LatLng target, Float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition applyTo(CameraPosition position) {
        return new CameraPosition(target != null ? target : position.target,
                (zoom != null ? zoom : position.zoom) + zoomBy);
    }
}
