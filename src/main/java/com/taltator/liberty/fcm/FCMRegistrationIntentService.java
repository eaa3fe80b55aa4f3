/*
 * The work runs on the IntentService worker thread in a fixed order: store the token, read it
 * back, queue the POST, then broadcast. The sp field is assigned only in onHandleIntent and is
 * read later inside getHeaders when Volley builds the request. If registerFCM is called on its
 * own, that header lookup fails and is caught, and the fallback key is used.
 */
package com.taltator.liberty.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.taltator.liberty.activity.AppController;
import com.taltator.liberty.utils.Constants;
import com.taltator.liberty.utils.DataValidation;
import com.taltator.liberty.utils.SharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the FCM token that Firebase gives, reads it back, posts it to the server and announces
 * the result with a local "registrationComplete" broadcast.
 */
public class FCMRegistrationIntentService extends IntentService {
	private static String TAG = FCMRegistrationIntentService.class.getSimpleName();
	SharedPref sp;
	public FCMRegistrationIntentService() {
		// The worker thread is given an empty name.
		super("");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		sp = new SharedPref(this);
		// Whatever getToken returns, including null, is written to preferences before registerFCM
		// reads it back.
		storeRegIdInPref(FirebaseInstanceId.getInstance().getToken());
		registerFCM();
	}
	public void registerFCM() {
		try {
			String token = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("regId", null);
			sendRegistrationToServer(token);
			// The broadcast is sent right after the request is queued, not after the server
			// replies, so it does not confirm that the server accepted the token.
			Intent registrationComplete = new Intent("registrationComplete");
			registrationComplete.putExtra("token", token);
			LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
			Log.w("GCMRegIntentService", "token:" + token);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("GCMRegIntentService", "Registration error");
		}
	}
	private void sendRegistrationToServer(String token) {
		Log.e(TAG, "sendRegistrationToServer: "+token);
		try {
			// With a null token, org.json's put removes the key, so the body is an empty object.
			makeJsonObjectRequest(Constants.BASE_URL + "fcmRegistration", new JSONObject().put("deviceToken", token));
			Log.w("GCMRegIntentService2", "token:" + token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void storeRegIdInPref(String token) {
		SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("regId", token);
		// commit writes synchronously, so the read in registerFCM that follows sees the new value.
		editor.commit();
	}

	public void makeJsonObjectRequest(String urlJsonObj, JSONObject jb) {
		Log.d(TAG, jb.toString());
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, urlJsonObj, jb, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The Authorization value starts as the fallback and is replaced by USERDATA's
				// "authKey" when that string parses, becoming empty if the key is absent. For
				// example, {"authKey":"abc"} yields "Bearer abc" together with the JSON
				// Content-Type and Accept headers. On a parse failure, only the fallback
				// Authorization header is added before the check below.
				Map<String, String> params = new HashMap<>();
				Log.d("AuthFailureError", "Authorization Failure");
				// Fallback key, replaced by the stored user's key when available
				String authKey = "YOUR_AUTH_KEY";
				try {
					String s = sp.readString("USERDATA");
					JSONObject obj = new JSONObject(s);
					authKey= obj.optString("authKey");
				} catch (Exception e) {
					e.printStackTrace();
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
		// The request has a 30-second timeout and zero retries, so a failed registration is not
		// resent; the failure is only logged by the error listener.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}
}
