/*
 * Shows the signed-in user's name, username, mobile number and email. It posts to getProfile when
 * its view is built, and setProfile fills the four fields from the reply's data.
 */
package com.taltator.liberty.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.liberty.R;
import com.taltator.liberty.activity.Home;
import com.taltator.liberty.utils.CallWebService;
import com.taltator.liberty.utils.Constants;

import org.json.JSONObject;

/**
 * The signed-in user's profile, as getProfile returns it.
 */
public class ProfileFragment extends Fragment {
    View view;
    TextView name, username, mobile, email;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_fragment, container, false);
        try {
            Home.mToolbar.setTitle("Profile");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
        name = view.findViewById(R.id.name);
        username = view.findViewById(R.id.username);
        mobile = view.findViewById(R.id.mobile);
        email = view.findViewById(R.id.email);
        // The request goes out on every view creation, so returning by Back fetches the profile
        // again.
        new CallWebService(getActivity()).makeJsonObjectRequestPost(Constants.BASE_URL + "getProfile", new JSONObject(), true);
        return view;
    }

    /**
     * Must only be called after onCreateView has bound the fields; the keys are mobileno and
     * emailid, and missing keys show as empty text.
     */
    public void setProfile(JSONObject data) {
        name.setText(data.optString("name"));
        username.setText(data.optString("username"));
        mobile.setText(data.optString("mobileno"));
        email.setText(data.optString("emailid"));
    }
}
