/*
 * Start screen of Home: seven buttons open screens through show, and a shift button posts a start
 * or end request. Admin status is read from the USERDATA JSON saved at sign-in; admins see the
 * salesmen and map buttons, salesmen see the shift button. The shift label and the shiftStarted
 * flag change together only through setLabel, which is first seeded from the SHIFT preference.
 */
package com.taltator.liberty.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltator.liberty.R;
import com.taltator.liberty.activity.Home;
import com.taltator.liberty.utils.CallWebService;
import com.taltator.liberty.utils.Constants;
import com.taltator.liberty.utils.SharedPref;

import org.json.JSONObject;

/**
 * Home's start screen: a button for each screen, and the shift button. Salesmen and the map are
 * for admins; shifts are for salesmen.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener {
    View view;
    Button shift;
    boolean shiftStarted;
    CallWebService service;
    SharedPref sp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the main menu appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dashboard, container, false);
        service = new CallWebService(getActivity());
        sp = new SharedPref(getActivity());
        try {
            Home.mToolbar.setTitle("Liberty");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception e) {
        }
        // Every id here must exist in the dashboard layout, because the listener is set without a
        // null check.
        int[] buttons = {R.id.new_visit, R.id.reports, R.id.followups, R.id.salesmen, R.id.map, R.id.profile, R.id.change_password};
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(this);
        }
        shift = view.findViewById(R.id.shift);
        // Only "Y", in any case, counts as started; anything else, including null, shows Start
        // Shift.
        boolean started = "Y".equalsIgnoreCase(SharedPref.readString("SHIFT"));
        setLabel(started ? "End Shift" : "Start Shift", started);
        shift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only sends the request, with an empty body; the label stays the same
                // until setLabel is called.
                service.makeJsonObjectRequestPost(Constants.BASE_URL + (shiftStarted ? "shift/end" : "shift/start"),
                        new JSONObject(), true);
            }
        });
        boolean isAdmin = false;
        try {
            // If USERDATA is missing or not JSON, the exception is swallowed and the user is
            // treated as non-admin.
            isAdmin = new JSONObject(SharedPref.readString("USERDATA")).optBoolean("isadmin");
        } catch (Exception e) {
        }
        view.findViewById(R.id.salesmen).setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.map).setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        // The shift button is shown exactly when the two admin buttons are hidden.
        shift.setVisibility(isAdmin ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * Sets the shift button's text and whether its next tap ends the shift.
     */
    public void setLabel(String label, boolean started) {
        shift.setText(label);
        shiftStarted = started;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.new_visit) {
            // Null opens a blank visit form rather than a follow-up.
            LibertyDataEntry.open(null);
        } else if (id == R.id.reports) {
            // Each tap builds a fresh fragment and stores it in Home's static field, replacing the
            // previous one.
            Home.reportListFragment = new ReportListFragment();
            show(Home.reportListFragment, "ReportListFragment");
        } else if (id == R.id.followups) {
            Home.followupListFragment = new FollowupListFragment();
            show(Home.followupListFragment, "FollowupListFragment");
        } else if (id == R.id.salesmen) {
            Home.salesManListFragment = new SalesManListFragment();
            show(Home.salesManListFragment, "SalesManListFragment");
        } else if (id == R.id.map) {
            // The map asks the server for everyone's last visits only when NOTIFICATION is "N".
            SharedPref.writeString("NOTIFICATION", "N");
            Home.show_Map_Fragmnet = new ShowMapFragmnet();
            show(Home.show_Map_Fragmnet, "ShowMapFragmnet");
        } else if (id == R.id.profile) {
            Home.profileFragment = new ProfileFragment();
            show(Home.profileFragment, "ProfileFragment");
        } else if (id == R.id.change_password) {
            // Unlike the other screens, this fragment is not stored on Home.
            show(new ChangePassword(), "ChangePassword");
        }
    }

    /**
     * Opens fragment in Home's frame on the back stack, as AdapterReportList opens a report.
     */
    public static void show(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
        // Four animations: enter, exit, and the pair used when the back stack pops.
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // The tag doubles as the back-stack name, so Back returns to the screen underneath.
        fragmentTransaction.replace(R.id.frame, fragment, tag).addToBackStack(tag);
        // Allows committing after the activity has saved its state instead of throwing, at the
        // cost of losing the change if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }
}
