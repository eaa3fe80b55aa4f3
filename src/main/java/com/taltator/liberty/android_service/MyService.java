/*
 * Unbound service that asks for location updates from both the GPS and network providers and
 * writes each fix into Home's static lat and longi, which LibertyDataEntry sends with a visit.
 * Updates stop when the service is destroyed.
 */
package com.taltator.liberty.android_service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.taltator.liberty.activity.Home;

/**
 * Runs while a shift is on: keeps Home.lat and Home.longi at the device's latest location.
 */
public class MyService extends Service implements LocationListener {
    LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Each provider is tried on its own, so a missing permission or an absent provider skips
        // only that one.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // At most one update every 10000 ms, with no minimum distance moved.
                locationManager.requestLocationUpdates(provider, 10000, 0, this);
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Home.lat = location.getLatitude();
        Home.longi = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // Removes this listener from both providers at once.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
