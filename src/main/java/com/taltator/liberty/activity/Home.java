/*
 * Hosts the main screen. It picks a first fragment from the IS_PUSH intent extra, shows fragments
 * in R.id.frame, and publishes itself and several fragment instances through static fields so
 * other classes can reach them. As the IJsonParserInterface for its CallWebService,
 * parseJsonResult routes each reply, matched by full URL, to the static fragment that needs it.
 * The SHIFT preference carries shift state: shift/start and shift/end replies set it and start or
 * stop MyService, and log out reads it to decide whether to fetch a reason list first. Back
 * presses pop fragments, exit on a quick double press, or restart Home.
 */
package com.taltator.liberty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.taltator.liberty.R;
import com.taltator.liberty.android_service.MyService;
import com.taltator.liberty.dialogbox.ViewDialog_EndShift_or_Logout;
import com.taltator.liberty.fragment.DashboardFragment;
import com.taltator.liberty.fragment.DataEntryFragment;
import com.taltator.liberty.fragment.FollowupListFragment;
import com.taltator.liberty.fragment.LibertyDataEntry;
import com.taltator.liberty.fragment.ProfileFragment;
import com.taltator.liberty.fragment.ReportDetailFragment;
import com.taltator.liberty.fragment.ReportListFragment;
import com.taltator.liberty.fragment.SalesManListFragment;
import com.taltator.liberty.fragment.ShowMapFragmnet;
import com.taltator.liberty.interfaces.IJsonParserInterface;
import com.taltator.liberty.utils.CallWebService;
import com.taltator.liberty.utils.Constants;
import com.taltator.liberty.utils.Permissions;
import com.taltator.liberty.utils.SharedPref;
import com.taltator.liberty.utils.Utility;

import org.json.JSONObject;

public class Home extends AppCompatActivity implements IJsonParserInterface {


    public static Toolbar mToolbar;
    /**
     * Static fragment handles that parseJsonResult delivers replies through. If the matching field
     * is null when a reply arrives, the call throws and the surrounding catch only prints it.
     */
    public static SalesManListFragment salesManListFragment;
    public static ReportListFragment reportListFragment;
    public static FollowupListFragment followupListFragment;
    public static ProfileFragment profileFragment;
    public static DataEntryFragment addItemFragment;
    public static ShowMapFragmnet show_Map_Fragmnet;
    public static ReportDetailFragment reportDetailFragment;
    public static LibertyDataEntry libertyDataEntry;
    public static DashboardFragment dashboardFragment;
    /**
     * EndShift is kept so a successful shift/end reply can dismiss its dialog; Logout is the
     * dialog opened during a shift log out.
     */
    ViewDialog_EndShift_or_Logout EndShift, Logout;
    // A log out during a shift asks for a reason: the reasonList reply then opens the log-out dialog.
    boolean loggingOut;
    /**
     * Sent with the logout request; as static doubles they are 0.0 until assigned.
     */
    public static double lat, longi;
    SharedPref sp;
    /**
     * True for the 500 ms after a first back press on an empty back stack; a second press in that
     * window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    Fragment fragment;
    FrameLayout frame;
    CallWebService service;

    /**
     * Installs the toolbar as the action bar titled "Liberty", and sets the title again when
     * restoring from saved state.
     */
    private void setupToolbar(Bundle savedInstance) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Liberty");
        setSupportActionBar(mToolbar);
        if (savedInstance != null) {

            assert getSupportActionBar() != null;
            getSupportActionBar().setTitle("Liberty");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new CallWebService(this);
        homer = this;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        setContentView(R.layout.activity_home);
        setupToolbar(savedInstanceState);
        Utility.Create_MY_ATTACHMENT_DIR();
        frame = (FrameLayout) findViewById(R.id.frame);
        try {
            sp = new SharedPref(this);
        } catch (Exception e) {

        }

        service = new CallWebService(this);
        homer = this;
        Permissions.verifyStoragePermissions(Home.this);

        // Home is the root screen, so the up arrow is turned off.
        if (mToolbar != null) {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // The toolbar navigation icon behaves exactly like the device back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        // IS_PUSH picks the first screen: "A" opens the map, "S" opens a visit report, and
        // anything else opens the dashboard. A missing extra makes getStringExtra return null, so
        // equalsIgnoreCase throws and the catch below shows the dashboard instead.
        try {
            if (getIntent().getStringExtra("IS_PUSH").equalsIgnoreCase("A")) {
                // Records in preferences that the map was opened from a notification.
                SharedPref.writeString("NOTIFICATION", "Y");
                fragment = new ShowMapFragmnet();
                show_Map_Fragmnet = (ShowMapFragmnet) fragment;
                Bundle arg = new Bundle();
                // Name and coordinates are passed through to the map fragment as strings,
                // unparsed.
                arg.putString("NAME", getIntent().getStringExtra("NAME"));
                arg.putString("LATITUDE", getIntent().getStringExtra("LATITUDE"));
                arg.putString("LONGITUDE", getIntent().getStringExtra("LONGITUDE"));
                fragment.setArguments(arg);
            } else if (getIntent().getStringExtra("IS_PUSH").equalsIgnoreCase("S")) {
                // If visitarea_id is absent, toString() throws before setArguments, and the report
                // fragment is still shown, without arguments.
                try {
                    fragment = new ReportDetailFragment();
                    reportDetailFragment = (ReportDetailFragment) fragment;
                    Bundle args = new Bundle();
                    args.putString("ID", getIntent().getStringExtra("visitarea_id").toString());
                    fragment.setArguments(args);
                } catch (Exception e) {

                }
            } else {
                fragment = new DashboardFragment();
                dashboardFragment = (DashboardFragment) fragment;
            }
            // getInstance() is this activity here, because homer was assigned earlier in onCreate.
            FragmentTransaction fragmentTransaction = getInstance().getSupportFragmentManager().beginTransaction();
            // The same slide pair serves both entering and popping, so back navigation mirrors
            // forward navigation.
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.frame, fragment, "Home");
            // Commits even if state was already saved; such a transaction can be lost if the
            // activity is later restored.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback for any failure above, most often a missing IS_PUSH extra: shows the
            // dashboard with the same transaction setup.
            fragment = new DashboardFragment();
            dashboardFragment = (DashboardFragment) fragment;
            FragmentTransaction fragmentTransaction = getInstance().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.frame, fragment, "Home");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * The most recently created Home; each onCreate overwrites it, so after closeA it points at
     * the new instance.
     */
    public static Home homer;

    public static Home getInstance() {
        return homer;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Log out needs a reason only during a shift; "add" opens the data-entry screen with no
        // existing record.
        if (item.getItemId() == R.id.log_out) {
            try {
                // SHIFT is "Y" only after a successful shift/start reply; loggingOut tells the
                // reasonList reply to open the log-out dialog rather than the end-shift one.
                loggingOut = "Y".equals(SharedPref.readString("SHIFT"));
                if (loggingOut) {
                    service.makeJsonObjectRequestPost(Constants.BASE_URL + "shift/reasonList", new JSONObject(), true);
                } else {
                    // Coordinates are sent as decimal strings, so unset values go out as "0.0".
                    service.makeJsonObjectRequestPost(Constants.BASE_URL + "logout", new JSONObject()
                            .put("latitude", Double.toString(lat)).put("longitude", Double.toString(longi)), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (item.getItemId() == R.id.add) {
            LibertyDataEntry.open(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            // Fragments added to the back stack are popped one at a time before any exit logic
            // applies.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                if (doubleBackToExitPressedOnce) {
                    System.exit(0);
                    doubleBackToExitPressedOnce = false;
                } else {
                    doubleBackToExitPressedOnce = true;
                    // If no second press arrives within 500 ms, the flag is cleared and closeA
                    // restarts Home rather than leaving the app.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (doubleBackToExitPressedOnce) {
                                doubleBackToExitPressedOnce = false;
                                closeA();
                            }
                        }
                    }, 500);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces this activity with a fresh Home. The new intent has no IS_PUSH, so the new instance
     * lands on the dashboard through the fallback path in onCreate.
     */
    public void closeA() {
        finish();
        Intent i = new Intent(this, Home.class);
        startActivity(i);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Each branch matches the full URL case-insensitively and mostly acts only on status "OK";
     * other statuses are dropped silently, except for changePassword and shift/end. Each fragment
     * call sits in its own try, so a missing fragment only prints a stack trace.
     */
    @Override
    public void parseJsonResult(JSONObject json, String webserviceName) {
        if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "loadVisitType")) {
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    libertyDataEntry.setCateory(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "loadDistrict")) {
            // District, taluka, village and partner lookups all feed the same data-entry fragment,
            // addItemFragment.
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    addItemFragment.setDistrict(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "loadTaluka")) {
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    System.out.println("DATA WEB : " + json);
                    addItemFragment.setTaluka(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "loadVillage")) {
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    addItemFragment.setVilege(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "loadBpartnerDetails")) {
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    addItemFragment.setSarpanchDetails(json.optJSONObject("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "companyVisit")) {
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    libertyDataEntry.clearData();
                    Toast.makeText(this, json.optString("Message"), Toast.LENGTH_LONG).show();
                    closeA();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "visitHistory")) {
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    reportListFragment.setData(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "followupVisits")) {
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    followupListFragment.setData(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "getVisitDetails")) {
            // Visit details go to both the report screen and the entry form; the separate try
            // blocks let one target be null without skipping the other.
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    reportDetailFragment.setVisitDetails(json.optJSONObject("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    libertyDataEntry.setOldData(json.optJSONObject("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "getUsersList")) {
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    salesManListFragment.setData(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "getLastVisitLocation")) {
            if (json.optString("status").equalsIgnoreCase("OK")) {
                // The map gets the salesman list and the marker update in separate try blocks, so
                // one failing does not block the other.
                try {
                    show_Map_Fragmnet.listSalesman(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    show_Map_Fragmnet.setSalesMan(json, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "changePassword")) {
            // On success, changing a password closes its screen by popping the back stack; on
            // failure, the server message is shown and the screen stays open.
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    Toast.makeText(this, json.optString("Message"), Toast.LENGTH_LONG).show();
                    getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, json.optString("Message"), Toast.LENGTH_LONG).show();
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "getProfile")) {
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    profileFragment.setProfile(json.optJSONObject("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "shift/start")) {
            // Starting a shift starts MyService, flips the dashboard button to "End Shift" and
            // stores SHIFT = "Y" for the log-out check.
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    startService(new Intent(this, MyService.class));
                    dashboardFragment.setLabel("End Shift", true);
                    SharedPref.writeString("SHIFT", "Y");
                    Toast.makeText(this, json.optString("Message"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "shift/end")) {
            // Ending a shift reverses the start: it stops MyService, stores "N" and restores the
            // label. The dialog is dismissed in its own try, because EndShift is null when the
            // shift was ended without that dialog.
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    stopService(new Intent(this, MyService.class));
                    SharedPref.writeString("SHIFT", "N");
                    dashboardFragment.setLabel("Start Shift", false);
                    Toast.makeText(this, json.optString("Message"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    EndShift.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (json.optString("status").equalsIgnoreCase("Failed")) {
                // A "Failed" end asks for the reason list. Clearing loggingOut makes that reply
                // open the end-shift dialog, not the log-out one.
                loggingOut = false;
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "shift/reasonList",
                        new JSONObject(), true);
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "shift/reasonList")) {
            // Reasons sit at data.data. The dialog's boolean is true for end shift and false for
            // log out, and loggingOut is reset so later reason lists open the end-shift dialog.
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    if (loggingOut) {
                        loggingOut = false;
                        Logout = new ViewDialog_EndShift_or_Logout();
                        Logout.showDialog(this, json.optJSONObject("data").optJSONArray("data"), false);
                        return;
                    }
                    EndShift = new ViewDialog_EndShift_or_Logout();
                    EndShift.showDialog(this, json.optJSONObject("data").optJSONArray("data"), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "logout")) {
            if (json.optString("status").equalsIgnoreCase("OK")) {
                try {
                    // USERDATA must be read before removeAllData erases it. A missing isadmin
                    // counts as false, so MyService is stopped in that case.
                    String sdata = SharedPref.readString("USERDATA");
                    JSONObject obj = new JSONObject(sdata);
                    if (!obj.optBoolean("isadmin")) {
                        stopService(new Intent(this, MyService.class));
                    }
                    SharedPref.removeAllData();
                    Toast.makeText(this, json.optString("Message"), Toast.LENGTH_LONG).show();
                    // Opens Login and closes Home through getInstance(), which is this activity
                    // unless a newer Home has been created since.
                    Intent i = new Intent(Home.getInstance(), Login.class);
                    startActivity(i);
                    Home.getInstance().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    Home.getInstance().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
