/*
 * Sends one JSON POST per call through the app-wide Volley queue and routes the outcome back to
 * the context it was built with. A reply goes to the context's parseJsonResult together with the
 * URL. A failure only closes the progress dialog and shows a toast. The context both hosts the
 * dialog and receives replies, so it must implement IJsonParserInterface. The optional dialog sits
 * in a field that both listeners close before doing anything else.
 */
package com.taltator.liberty.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taltator.liberty.activity.AppController;
import com.taltator.liberty.interfaces.IJsonParserInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts JSON to the server. The reply goes to the context's parseJsonResult with the URL it was
 * posted to; a failed request is shown as a toast and handed on to nobody.
 */
public class CallWebService {
    Context context;
    ProgressDialog progressDialog;

    public CallWebService(Context context) {
        this.context = context;
    }

    public void makeJsonObjectRequestPost(final String url, JSONObject jb, boolean showProgress) {
        if (showProgress) {
            try {
                // If the dialog cannot be shown, the request still goes out, and dismissProgress
                // then finds nothing showing to close.
                progressDialog = ProgressDialog.show(context, null, "Please wait...", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jb, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgress();
                ((IJsonParserInterface) context).parseJsonResult(response, url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                Toast.makeText(context, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }) {
            /**
             * The same headers as FCMRegistrationIntentService sends: the stored user's authKey,
             * or the fallback key when USERDATA is missing or not valid JSON.
             */
            @Override
            public Map<String, String> getHeaders() {
                // Worked cases: USERDATA {"authKey":"abc"} gives Authorization "Bearer abc" plus
                // the two JSON headers. Stored JSON without authKey makes optString return "", so
                // isNullString is true and the map goes out empty. A read or parse failure keeps
                // the fallback key, which passes the check and gets all three headers.
                Map<String, String> params = new HashMap<>();
                String authKey = "YOUR_AUTH_KEY";
                try {
                    authKey = new JSONObject(SharedPref.readString("USERDATA")).optString("authKey");
                } catch (Exception e) {
                    params.put("Authorization", "Bearer " + authKey);
                }
                if (!DataValidation.isNullString(authKey)) {
                    params.put("Authorization", "Bearer " + authKey);
                    params.put("Content-Type", "application/json");
                    params.put("Accept", "application/json");
                }
                return params;
            }
        };
        // One try with a 30 000 ms timeout and zero retries, so Volley does not send a slow POST a
        // second time.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
