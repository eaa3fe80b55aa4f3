/*
 * Holds helpers and a test for the map screen. One helper gives the device a location. The other
 * waits until the map has a given number of markers and the salesman list is filled, then reads
 * both back as text. The admin test opens the map from the dashboard and expects one marker and
 * one row for each salesman.
 */
package com.taltator.liberty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.taltator.liberty.activity.Home;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MapTest extends AppTest {
    /**
     * Gives the device a location fix, as the map needs one before it loads anything.
     */
    static void giveLocationFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(ShiftTest.fix(18.52, 73.85));
    }

    /**
     * The markers on the stand-in map, as "name lat,lng", and the names in the list under it.
     */
    static List<String> markersAndRows(Fragment mapScreen, int count) {
        // A one-element array lets the getMapAsync lambda hand the map out.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        RecyclerView rows = mapScreen.getView().findViewById(R.id.listsalesman);
        // All three must hold at once, since the markers and the list can arrive after the map
        // itself is ready.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == count && rows.getAdapter() != null);
        List<String> seen = new ArrayList<>();
        for (Marker marker : map[0].getMarkers()) {
            // A double prints without trailing zeros, so 17.967 appears as "17.967".
            seen.add(marker.getTitle() + " " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Rows are built and bound by hand with view type 0 instead of being read from
            // laid-out children, so every item is checked whether or not it would be on screen.
            RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
            rows.getAdapter().bindViewHolder(row, i);
            seen.add(((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        }
        return seen;
    }

    @Test
    public void adminSeesEachSalesmansLastVisit() {
        giveLocationFix();
        Home home = openHome("admin", "admin123");
        ShiftTest.inFrame(home).getView().findViewById(R.id.map).performClick();
        assertEquals(List.of("Ravi Patil 18.5236,73.6118", "Sunil More 17.967,73.817", "Ravi Patil", "Sunil More"),
                markersAndRows(ShiftTest.inFrame(home), 2));
    }
}
