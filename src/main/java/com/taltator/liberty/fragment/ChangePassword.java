/*
 * Collects the old, new and confirmation passwords from the change_password layout, checks them on
 * the device, and sends the old and new values as a JSON body to the changePassword endpoint
 * through CallWebService. onCreateView inflates the view, sets the toolbar title and back arrow,
 * builds the service, preferences and input manager, and wires the button to changePassword. Those
 * objects must exist before any click. Validation stops at the first failing field, puts an error
 * on it and moves focus there.
 */
package com.taltator.liberty.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.taltator.liberty.R;
import com.taltator.liberty.activity.Home;
import com.taltator.liberty.utils.CallWebService;
import com.taltator.liberty.utils.Constants;
import com.taltator.liberty.utils.SharedPref;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Fragment {
    EditText old_password, newPswd, confirmPswd;
    Button btn_change;
    View view;
    CallWebService service;
    SharedPref sp;
    InputMethodManager imm;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The newly inflated layout is only stored in view. The EditText and Button fields still
        // refer to the widgets found in onCreateView.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.change_password, null);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts the fragment into the activity's options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.change_password, container, false);
        // Uses the toolbar Home keeps in a static field, so Home must have set it before this view
        // is created.
        Home.mToolbar.setTitle("Change Password");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A new service and preference helper are built on every view creation, so they always
        // belong to the current activity.
        service = new CallWebService(getActivity());
        sp = new SharedPref(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //Old Password
        old_password = (EditText) view.findViewById(R.id.old_password);
        // Asks the input method to close any keyboard tied to this field's window. The same is
        // done for each of the three fields.
        imm.hideSoftInputFromWindow(old_password.getWindowToken(), 0);
        //New Password
        newPswd = (EditText) view.findViewById(R.id.newpswd);
        imm.hideSoftInputFromWindow(newPswd.getWindowToken(), 0);
        //Confirm Password
        confirmPswd = (EditText) view.findViewById(R.id.conpswd);
        imm.hideSoftInputFromWindow(confirmPswd.getWindowToken(), 0);
        btn_change = (Button) view.findViewById(R.id.btn_change);

        btn_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });

        return view;
    }

    /**
     * Checks run in a fixed order: old, new and confirmation text must be non-empty, then new must
     * equal confirmation exactly with String.equals. For example, "abc1" and "ABC1" pass the
     * emptiness checks but fail the last one. Only when every check passes is a body built and
     * posted to BASE_URL + "changePassword".
     */
    public void changePassword() {
        try {

            if (old_password.getText().length() <= 0) {
                old_password.setError("Enter Old Password");
                old_password.requestFocus();
                return;
            }
            else if (newPswd.getText().length() <= 0) {
                newPswd.setError("Enter new password");
                newPswd.requestFocus();
                return;
            }
            else if (confirmPswd.getText().length() <= 0) {
                confirmPswd.setError("Enter confirm password");
                confirmPswd.requestFocus();
                return;
            }
            else if (!newPswd.getText().toString().equals(confirmPswd.getText().toString())) {
                confirmPswd.setError("Wrrong confirm password");
                confirmPswd.requestFocus();
                return;
            } else {
                JSONObject json = new JSONObject();

                    // If a put fails, the exception is printed and the request still goes out with
                    // whichever fields were added.
                    try {
                        json.put("oldPassword", old_password.getText().toString());
                        json.put("newPassword", newPswd.getText().toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                service.makeJsonObjectRequestPost(Constants.BASE_URL+"changePassword", json, true);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only after the request step, because every failing check returns early
        // and leaves the keyboard open for corrections. A null current focus throws here and is
        // ignored.
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {


        }

    }


}
