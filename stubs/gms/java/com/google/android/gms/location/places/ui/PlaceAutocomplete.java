/* Stand-in for Google Play services (needs the Play services app on a device): only the members Liberty calls. */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

/** No place picker runs here, so there is never a place to hand back. */
public class PlaceAutocomplete {
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    public static Place getPlace(Context context, Intent intent) {
        return null;
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status("No place picker on this device");
    }
}
