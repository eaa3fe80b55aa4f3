/*
 * Sign-in screen: it checks both fields, posts them as JSON to the login endpoint, and acts on the
 * reply given to parseJsonResult. On success the reply's data object is saved under USERDATA,
 * which DashboardFragment later reads to decide admin rights. The push-token service then starts
 * and Home replaces this screen; on any other status the server's message is shown as a toast.
 */
package com.taltator.liberty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.liberty.R;
import com.taltator.liberty.fcm.FCMRegistrationIntentService;
import com.taltator.liberty.interfaces.IJsonParserInterface;
import com.taltator.liberty.utils.CallWebService;
import com.taltator.liberty.utils.Constants;
import com.taltator.liberty.utils.DataValidation;
import com.taltator.liberty.utils.SharedPref;

import org.json.JSONObject;

/**
 * Sign-in screen. A good sign-in stores the reply's user as USERDATA, registers the push token
 * and opens Home.
 */
public class Login extends AppCompatActivity implements IJsonParserInterface {
    EditText username, password;
    Button login;
    TextView forgotPassword;
    CallWebService service;
    SharedPref sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        service = new CallWebService(this);
        sp = new SharedPref(this);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        login = findViewById(R.id.btn_login);
        forgotPassword = findViewById(R.id.forgot_password);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, ForgotPassword.class));
            }
        });
    }

    /**
     * An empty field gets an error and nothing is sent, as in ForgotPassword.
     */
    public void login() {
        // Username is checked before password, so at most one field shows an error per tap.
        if (DataValidation.isNullString(username.getText().toString())) {
            username.setError("Enter Valid Username");
            username.requestFocus();
            return;
        }
        if (DataValidation.isNullString(password.getText().toString())) {
            password.setError("Enter Password");
            password.requestFocus();
            return;
        }
        // A JSON error while building the body is only logged, and no request is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username.getText().toString());
            jsonObject.put("password", password.getText().toString());
            service.makeJsonObjectRequestPost(Constants.BASE_URL + "login", jsonObject, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseJsonResult(JSONObject json, String webserviceName) {
        // Replies are matched by their full URL, so a reply from any other endpoint is ignored
        // here.
        if (webserviceName.equalsIgnoreCase(Constants.BASE_URL + "login")) {
            // optString gives "" for a missing status, which is not "OK", so a reply without a
            // status falls through to the toast.
            if (json.optString("status").equalsIgnoreCase("OK")) {
                SharedPref.writeString("USERDATA", json.optJSONObject("data").toString());
                startService(new Intent(this, FCMRegistrationIntentService.class));
                startActivity(new Intent(this, Home.class));
                // Finishing removes this screen, so Back from Home does not return to sign-in.
                finish();
            } else {
                // The key is "Message" with a capital M; if it is absent the toast is empty.
                Toast.makeText(this, json.optString("Message"), Toast.LENGTH_LONG).show();
            }
        }
    }
}
