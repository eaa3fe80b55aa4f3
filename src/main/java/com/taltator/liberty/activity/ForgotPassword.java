/*
 * Screen for resetting a password by username. The login button checks the storage-write
 * permission on Android M and later. If that permission is missing, it requests the whole
 * permission list under request code 2, and onRequestPermissionsResult retries once the result
 * comes back. forgotPassword checks the field and posts {"username": ...} to the forgotPassword
 * URL. parseJsonResult handles replies whose service name equals that same URL: it closes the
 * screen on status OK, and in every case shows the server's Message as a toast.
 */
package com.taltator.liberty.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.liberty.R;
import com.taltator.liberty.interfaces.IJsonParserInterface;
import com.taltator.liberty.utils.CallWebService;
import com.taltator.liberty.utils.Constants;
import com.taltator.liberty.utils.DataValidation;
import com.taltator.liberty.utils.Permissions;
import com.taltator.liberty.utils.SharedPref;

import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity implements
        IJsonParserInterface {

    /**
     * Username input (layout id monumber); forgotPassword reads its text both to check it and to
     * send it.
     */
    TextView email_id;
    TextView tnc;
    InputMethodManager imm;
    TextView version;
    Button login;
    Toolbar mToolbar;
    CallWebService service;
    SharedPref sp;

    /**
     * Installs the layout's toolbar as the action bar; the assert in the restore branch does
     * nothing else.
     */
    private void setupToolbar(Bundle savedInstance) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (savedInstance != null) {
            assert getSupportActionBar() != null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        service = new CallWebService(ForgotPassword.this);
        sp = new SharedPref(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        email_id = (TextView) findViewById(R.id.monumber);
        // Keeps the soft keyboard hidden when the screen first opens.
        imm.hideSoftInputFromWindow(email_id.getWindowToken(), 0);

        Permissions.verifyStoragePermissions(ForgotPassword.this);


        login = (Button) findViewById(R.id.btn_login);
        setupToolbar(savedInstanceState);
        if (mToolbar != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's back arrow simply closes this screen.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // Permissions are only checked at run time on API 23 (M) and later; older
                    // versions grant them at install, so the request goes straight out.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int versionCodes = ActivityCompat
                                .checkSelfPermission(
                                        ForgotPassword.this,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (versionCodes != PackageManager.PERMISSION_GRANTED) {
                            String[] PERMISSIONS_STORAGE = {
                                    android.Manifest.permission.INTERNET,
                                    android.Manifest.permission.ACCESS_NETWORK_STATE,
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    android.Manifest.permission.READ_PHONE_STATE,
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION

                            };

                            // Request code 2 is the value onRequestPermissionsResult matches to
                            // retry the request.
                            ActivityCompat.requestPermissions(
                                    ForgotPassword.this, PERMISSIONS_STORAGE, 2);

                        } else {


                            if (versionCodes == PackageManager.PERMISSION_GRANTED) {
                                forgotPassword();
                            }
                        }
                    } else {

                        forgotPassword();
                    }


                } catch (Exception e) {
                }

            }
        });

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            // Matches the request code used in the login click listener.
            case 2:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    forgotPassword();
                }
                break;

        }
    }


    /**
     * Checks the username and posts it. When DataValidation.isNullString accepts the text as
     * empty, the field shows an error, takes focus, and the method returns before the
     * keyboard-hiding step.
     */
    public void forgotPassword() {
        try {
            if (DataValidation.isNullString(email_id.getText().toString())) {
                email_id.setError("Enter Valid Username");
                email_id.requestFocus();
                return;
            } else {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("username", email_id.getText().toString());
                // This full URL is also the service name that parseJsonResult compares against, so
                // the two must stay identical.
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "forgotPassword",
                        jsonObject, true);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Hides the keyboard after the request is sent. If no view has focus, getCurrentFocus()
        // returns null and the resulting exception is caught.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {

        }
    }

    @Override
    public void parseJsonResult(JSONObject json, String webserviceName) {

        // Replies for any other service name are ignored; the status is compared
        // case-insensitively, so "ok" also counts as success.
        if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "forgotPassword")) {
            if (json.optString("status").equalsIgnoreCase("OK")) {

                // The toast uses the application context, so it still shows after finish() closes
                // this activity.
                finish();
                Toast.makeText(getApplicationContext(), json.optString("Message"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), json.optString("Message"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
