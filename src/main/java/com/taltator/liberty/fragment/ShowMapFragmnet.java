/*
 * A map screen that plots last-visit positions, read from JSON shaped as data.lastvisits[] with
 * name, latitude and longitude, as markers and as a one-column list, and lets the user pick one by
 * name. Two asynchronous sources start the flow: getMapAsync hands the map to onMapReady, and the
 * Play Services client reports onConnected. Whichever of these comes second calls displayLocation,
 * which reads the last fused location into lati/longi and passes it to getAroundYouStores. That
 * method either posts a request through CallWebService when the stored NOTIFICATION preference is
 * "N", or builds one entry from the fragment arguments and draws it with setSalesMan and
 * listSalesman. A tap on a marker with a string tag, or on its info window, opens Home with that
 * tag and finishes the host activity.
 */
package com.taltator.liberty.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.taltator.liberty.R;
import com.taltator.liberty.activity.Home;
import com.taltator.liberty.activity.Login;
import com.taltator.liberty.adapter.AdapterMapSalesmanList;
import com.taltator.liberty.pojo.MyItem;
import com.taltator.liberty.utils.CallWebService;
import com.taltator.liberty.utils.Constants;
import com.taltator.liberty.utils.DataValidation;
import com.taltator.liberty.utils.SharedPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the callback for the map, markers, info windows, the client connection and location
 * updates; the location-update and connection-failure bodies are empty.
 */
public class ShowMapFragmnet extends Fragment implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback, LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Root of the layout from onCreateView; listSalesman searches inside it, so it may only run
     * after onCreateView.
     */
    View view;
    CallWebService service;
    SharedPref sp;
    /**
     * Last known or chosen position, 0.0 until a location fix, a place pick or getAroundYouStores
     * sets them; setSalesMan centres on them when it shows more than one entry.
     */
    double lati, longi;
    GoogleApiClient mGoogleApiClient;
    /**
     * Static, so one MenuItem is shared by every instance; onResume makes it visible.
     */
    static MenuItem searches;
    AutoCompleteTextView salesman;
    RecyclerView recyclerView;
    /**
     * Compared in onActivityResult to recognise place-autocomplete results.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    SupportMapFragment mapFragment;
    Marker mMarker;
    LinearLayout searchlayout;
    /**
     * While true, onConnected skips loading the location.
     */
    boolean search = false;
    private Location mLastLocation;
    private GoogleMap mMap;
    private GridLayoutManager mLayoutManager;
    /**
     * Sets no arguments, but the non-"N" path of getAroundYouStores reads NAME, LATITUDE and
     * LONGITUDE from them, so a caller on that path must add them.
     */
    public static ShowMapFragmnet newInstance() {
        ShowMapFragmnet fragment = new ShowMapFragmnet();
        return fragment;
    }
    ArrayList<MyItem> items = new ArrayList<>();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // view keeps the attached layout, where listSalesman looks up the list; this newly inflated
        // copy is never shown.
        ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_sales, null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu and onOptionsItemSelected run for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.map_sales, container, false);
        service = new CallWebService(getActivity());
        sp = new SharedPref(getActivity());
        salesman = (AutoCompleteTextView) view.findViewById(R.id.salesman);

        // The map is a child fragment in map_sales, so it is looked up in the child fragment
        // manager; getMapAsync later delivers the GoogleMap to onMapReady.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);


        // Without Play Services mGoogleApiClient stays null, onStart skips connect and no location
        // is ever loaded.
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }
        // Home.mToolbar is a static of the host activity; getSupportActionBar may return null, and
        // any failure here is ignored.
        try {
            Home.mToolbar.setTitle("Map");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception e){

        }



        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked place only updates lati/longi; nothing is redrawn here, and the values are read
        // by the next camera move that uses them.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                System.out.println("Place: " + place.getName() + place.getLatLng());

                // If the place has no LatLng the exception is swallowed and the earlier
                // coordinates are kept.
                try {
                    lati = place.getLatLng().latitude;
                    longi = place.getLatLng().longitude;
                } catch (Exception E) {

                }


            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                System.out.println(status.getStatusMessage());

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user canceled the operation.
            }
        }
    }
    /**
     * Returns true only when Play Services reports SUCCESS. A recoverable error shows the Play
     * Services dialog with request code 1000; any other error shows a toast and finishes the host
     * activity.
     */
    private boolean checkPlayServices() {
        boolean isrun = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        1000).show();
            } else {
                Toast.makeText(getActivity(), "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                getActivity().finish();
            }
            isrun = false;
        }
        return isrun;
    }

    /**
     * The client carries the Places geo-data and place-detection APIs and LocationServices;
     * enableAutoManage ties its connection to the host activity's lifecycle.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Places.GEO_DATA_API).addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(getActivity(), this).addApi(LocationServices.API).build();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // mMap stays null until this runs; onConnected, the marker loop of setSalesMan and addIcon
        // all need it.
        mMap = map;

        // Either fine or coarse permission is enough; nothing here requests one, so without an
        // earlier grant the my-location layer and its button stay off.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            System.out.println("Vales : " + lati + " , " + longi);
            // The button first refreshes lati/longi through displayLocation, then moves the camera
            // to them; with no fix it goes to the earlier values, (0, 0) at start. Returning false
            // keeps the map's own centring on the user.
            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    displayLocation();
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lati, longi)));
                    return false;
                }
            });
        }
        // A connection that came before the map loads the location now.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            onConnected(null);
        }
    }

    /**
     * Labels the marker with initials: "Red Oak Store" splits into three words and gives "ROS",
     * the single word "Depot" gives "D". Empty pieces from doubled spaces throw
     * StringIndexOutOfBoundsException and are skipped, so "Red  Oak" gives "RO"; empty text leaves
     * the label "".
     */
    private void addIcon(IconGenerator iconFactory, CharSequence text, LatLng position, String tag) {
        String name[] = text.toString().split(" ");
        String First_Character = "";
        for (int k = 0; k < name.length; k++) {
            try {
                System.out.println("Text " + text);
                if (name.length > 1)
                    First_Character = First_Character + name[k].charAt(0);
                else
                    First_Character = "" + name[k].charAt(0);
            } catch (StringIndexOutOfBoundsException E) {
            }
        }
        // The anchor comes from the factory, so the bubble's pointer sits on the position.
        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(First_Character))).
                position(position).
                title(text.toString()).
                anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

        Marker marker = mMap.addMarker(markerOptions);
        // onMarkerClick and onInfoWindowClick forward this tag as map_url. Each call sets the same
        // map-wide info-window listener again.
        marker.setTag(tag);
        mMap.setOnInfoWindowClickListener(this);

    }

    /**
     * Finds drawable map_withlogo by name at run time and scales it to 34 by 48 pixels, with
     * filtering off.
     */
    public Bitmap resizeMapIcons() {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("map_withlogo", "drawable", getActivity().getPackageName()));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, 34, 48, false);
        return resizedBitmap;
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers from setSalesMan have no tag. The cast needs the tag to be a String or null.
        if (!DataValidation.isNullString((String) marker.getTag()))
        {
            // Opens Home with the tag as map_url and FOR_WHAT "StoreCall", then finishes the host
            // activity.
            startActivity(new Intent(getActivity(), Home.class).putExtra("map_url", marker.getTag().toString()).putExtra("FOR_WHAT", "StoreCall"));
            getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            getActivity().finish();
        }
        // False keeps the map's default marker handling, centring and showing the info window.
        return false;
    }



    @Override
    public void onInfoWindowClick(Marker marker) {

        // Same hand-off as onMarkerClick, for a tap on the info window.
        if (!DataValidation.isNullString((String) marker.getTag()))
        {
            System.out.println("Store Url :"+marker.getTag().toString());
            startActivity(new Intent(getActivity(), Home.class).putExtra("map_url", marker.getTag().toString()).putExtra("FOR_WHAT", "StoreCall"));
            getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            getActivity().finish();
        }

    }

    /**
     * Stores the position in lati/longi before branching, so setSalesMan can centre on it. A
     * NOTIFICATION value of "N", in any case, posts an empty body to getLastVisitLocation and
     * draws nothing here; any other value draws one entry from the arguments. The salesman field
     * is hidden on both paths.
     */
    public void getAroundYouStores(final double lat, final double lang) {
        lati = lat;
        longi = lang;
        try {


            System.out.println("LON LAT" + Double.toString(lang) + " \n" + Double.toString(lat));
            if (sp.readString("NOTIFICATION").equalsIgnoreCase("N"))
            {
                salesman.setVisibility(View.GONE);
                JSONObject jb =new JSONObject();
                    service.makeJsonObjectRequestPost(Constants.BASE_URL+"getLastVisitLocation", jb, false);
            }
            else {
                salesman.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject();
                    // Wraps the arguments in the data.lastvisits shape that search and setSalesMan
                    // read; missing arguments throw, and the exception is printed.
                    json.put("data", new JSONObject().put("lastvisits", new JSONArray().put(new JSONObject().put("name", getArguments().getString("NAME"))
                            .put("latitude", getArguments().getString("LATITUDE"))
                            .put("longitude", getArguments().getString("LONGITUDE")))));
                    setSalesMan(json, true);
                    listSalesman(json);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Location-update callbacks are empty; the position comes from the one-off getLastLocation in
     * displayLocation.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Replaces the adapter on each call; a span count of 1 makes the grid a single column. A
     * missing data object throws NullPointerException to the caller.
     */
    public void listSalesman(JSONObject jsonObject) {
        recyclerView = (RecyclerView) view.findViewById(R.id.listsalesman);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(new AdapterMapSalesmanList(getActivity(), jsonObject.optJSONObject("data").optJSONArray("lastvisits")));

    }

    /**
     * Clears every marker on the map, including tagged ones from addIcon, before drawing the
     * entries. The camera jumps to the entry when there is only one, else to lati/longi, at zoom 14
     * and then animates to z over 2000 ms. That is 10 for a single user and 6 otherwise, so a pick
     * from search() ends at 6 even with one entry. Camera calls are inside the try, so a null mMap before onMapReady is silently ignored
     * there.
     */
    public void setSalesMan(JSONObject json, boolean isSingleUser) {
        System.out.println("maplist" + json);
        try {
            mMap.clear();
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            int z = 6;
            if (isSingleUser)
                z = 10;
            // A single shown entry is centred; a whole list is shown around the user's position.
            JSONArray shown = json.optJSONObject("data").optJSONArray("lastvisits");
            mMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(shown.length() == 1 ? new LatLng(shown.optJSONObject(0).optDouble("latitude"),
                            shown.optJSONObject(0).optDouble("longitude")) : new LatLng(lati, longi), 14.0f));
            mMap.animateCamera(CameraUpdateFactory.zoomIn());
            mMap.animateCamera(CameraUpdateFactory.zoomTo(z), 2000, null);
        }
        catch (Exception e)
        {

        }
        // The marker loop is outside the try, so unlike the camera steps it needs mMap set. Each
        // entry becomes a draggable, untagged marker titled with its name and drawn with
        // R.drawable.marker; optDouble gives NaN for a missing or non-numeric coordinate.
        for (int i = 0; i < json.optJSONObject("data").optJSONArray("lastvisits").length(); i++) {
            System.out.println("SALESMAN NAME : " + json.optJSONObject("data").optJSONArray("lastvisits").optJSONObject(i).optString("name"));
            LatLng latLng = new LatLng(json.optJSONObject("data").optJSONArray("lastvisits").optJSONObject(i).optDouble("latitude"),
                    json.optJSONObject("data").optJSONArray("lastvisits").optJSONObject(i).optDouble("longitude"));
            mMap.addMarker(new MarkerOptions().position(latLng).title(json.optJSONObject("data").optJSONArray("lastvisits").optJSONObject(i).optString("name")).draggable(true)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
            // Each pass replaces the map's single camera listener with a new one; all of them
            // share previousZoomLevel and isZooming.
            mMap.setOnCameraChangeListener(getCameraChangeListener());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null when Play Services was missing at onCreateView.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume with the result ignored, so the dialog or the finish can
        // repeat; the client is not rebuilt here.
        checkPlayServices();
        try {
            // Any exception, including one from searches not yet being set, is printed and
            // ignored.
            searches.setVisible(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Play Services calls this once connected, and onMapReady calls it directly with null; the
     * bundle is not read.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Location is loaded only while search is false, and once the map has arrived.
        if (!search && mMap != null) {
            displayLocation();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once, whatever cause i gives.
        mGoogleApiClient.connect();
    }

    /**
     * Does nothing without a location permission or when no last location is cached, so lati/longi
     * keep their values. It needs a connected client; onConnected and the my-location button call
     * it.
     */
    public void displayLocation() {

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                lati = mLastLocation.getLatitude();
                longi = mLastLocation.getLongitude();
                getAroundYouStores(mLastLocation.getLatitude(), mLastLocation.getLongitude());


            }
        }

    }

    /**
     * -1 is below any map zoom level, so the first camera change always counts as zooming.
     */
    private float previousZoomLevel = -1.0f;
    private boolean isZooming = false;
    public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition position) {
                // Marks zooming when a camera change reports a zoom that differs from the last one
                // recorded.
                if (previousZoomLevel != position.zoom) {
                    isZooming = true;
                }

                previousZoomLevel = position.zoom;
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides log_out on this screen; if the item is missing, the exception is ignored.
        inflater.inflate(R.menu.menu_main, menu);

        try
        {
            menu.findItem(R.id.log_out).setVisible(false);
        }
        catch (Exception e)
        {

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            // Clears every SharedPref entry, opens Login using Home's instance as the context, and
            // finishes Home.
            case R.id.log_out:

                SharedPref sharref = new SharedPref(getActivity());
                sharref.removeAllData();
                Toast.makeText(getActivity(), "Logout Successfully...!", Toast.LENGTH_LONG).show();
                Intent i = new Intent(Home.getInstance(), Login.class);
                startActivity(i);
                Home.getInstance().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                Home.getInstance().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fills the salesman field's suggestions with every entry's name; threshold 1 shows them from
     * the first typed character. Picking a name draws the first entry whose name matches ignoring
     * case, so with duplicate names only the first is shown, then hides the keyboard. Any
     * exception, such as a missing data object, is swallowed silently.
     */
    public void search(final JSONObject jsonObject) {
        try {

            final JSONArray jsonArray2 = jsonObject.optJSONObject("data").optJSONArray("lastvisits");
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < jsonArray2.length(); i++)
                names.add(jsonArray2.optJSONObject(i).optString("name"));
            salesman.setText("");
            salesman.setThreshold(1);
            ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                    android.R.layout.select_dialog_item, names);
            salesman.setAdapter(adapter);
            salesman.setTextColor(Color.RED);
            salesman.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {


                    // The adapter holds only name strings, so the loop below matches the name
                    // again to find its JSON entry. The view parameter shadows the fragment's view
                    // field.
                    String selection = (String) parent.getItemAtPosition(position);

                    // Sends DONE to the field, as if the keyboard's action key were pressed.
                    salesman.onEditorAction(EditorInfo.IME_ACTION_DONE);

                    for (int m = 0; m < jsonArray2.length(); m++) {

                        if (jsonArray2.optJSONObject(m).optString("name").equalsIgnoreCase(selection)) {
                            try {

                                JSONObject json = new JSONObject();
                                json.put("data", new JSONObject().put("lastvisits", new JSONArray()
                                        .put(jsonArray2.optJSONObject(m))));
                                // False gives the list zoom of 6 even though one entry is drawn.
                                setSalesMan(json, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }

                    }
                    try {
                        InputMethodManager inputManager = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                        // getCurrentFocus returns null when no view has focus; that exception is
                        // swallowed and the keyboard stays open.
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e) {


        }
    }
    /**
     * Renders MyItem groups of two or more as clusters; single items get an initials bubble built
     * by the same rule as addIcon.
     */
    class MyCustomAdapterForItems extends DefaultClusterRenderer<MyItem> {


        public MyCustomAdapterForItems(Context context, GoogleMap map, ClusterManager<MyItem> clusterManager) {
            super(context, map, clusterManager);

        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<MyItem> cluster) {
            //start clustering if at least 2 items overlap
            return cluster.getSize() > 1;
        }

        @Override
        protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
            // Initials as in addIcon: "Red Oak" gives "RO". getTitle must not return null, or
            // split throws.
            String name[] = item.getTitle().split(" ");
            String First_Character = "";
            for (int k = 0; k < name.length; k++) {
                try {
                    System.out.println("Text " + item.getTitle());
                    if (name.length > 1)
                        First_Character = First_Character + name[k].charAt(0);
                    else
                        First_Character = "" + name[k].charAt(0);
                } catch (StringIndexOutOfBoundsException E) {
                }
            }
            // A centred anchor, unlike the factory anchor in addIcon; a new IconGenerator is made
            // for each rendered item.
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.title(item.getTitle());
            IconGenerator iconfactory = new IconGenerator(getActivity());
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconfactory.makeIcon(First_Character)));
            super.onBeforeClusterItemRendered(item, markerOptions);
        }
    }

}
