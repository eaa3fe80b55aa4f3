/*
 * Holds one fixed map position and title for the clustering library, which reads them back through
 * the ClusterItem getters; both are set once in the constructor and never change, and no snippet
 * is given.
 */
package com.taltator.liberty.pojo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A salesman on the map, as the cluster renderer draws it.
 */
public class MyItem implements ClusterItem {
    private final LatLng mPosition;
    private final String mTitle;

    public MyItem(double lat, double lng, String title) {
        mPosition = new LatLng(lat, lng);
        mTitle = title;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
