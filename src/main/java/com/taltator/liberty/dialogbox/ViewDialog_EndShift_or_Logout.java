/*
 * Shows a popup with a spinner of reasons. Yes sends the selected reason's "id" to either the
 * shift-end or the logout endpoint, chosen by the isEndShift flag, and Cancel only dismisses.
 * showDialog creates the CallWebService and SharedPref instances, so it must run before endShift,
 * which is public, or service stays null. The Yes handler does not dismiss the dialog itself.
 */
package com.taltator.liberty.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.liberty.R;
import com.taltator.liberty.activity.Home;
import com.taltator.liberty.utils.CallWebService;
import com.taltator.liberty.utils.Constants;
import com.taltator.liberty.utils.SharedPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewDialog_EndShift_or_Logout {
    TextView subheding, title;
    Button yes, cancel;
    EditText edValue;
    public Dialog dialog;
    Context context;

    CallWebService service;
    SharedPref sp;
    Spinner spinnerReason;
    Home font = new Home();

    public void showDialog(Context activity, final JSONArray reason, final boolean isEndShift)
    {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(R.layout.dialog_box_end_shift_or_logout);
        dialog.getWindow().getAttributes().windowAnimations= R.style.Fade;
        context = activity;

        service = new CallWebService(context);
        sp = new SharedPref(context);

        yes=  dialog.findViewById(R.id.yes);
        cancel=dialog.findViewById(R.id.cancel);
        spinnerReason=dialog.findViewById(R.id.spr_reason);
        title= dialog.findViewById(R.id.title1);
        subheding=dialog.findViewById(R.id.subheding);

        // One label per reason, in array order, so spinner position i matches reason index i; the
        // Yes handler depends on this to map the selection back to an id. An entry with no "name"
        // shows as an empty string.
        ArrayList<String> reasonlist = new ArrayList<>();
        for (int k=0;k<reason.length();k++) {
            reasonlist.add(reason.optJSONObject(k).optString("name"));
        }
        // Both overrides return the views built by the standard layouts unchanged.
        ArrayAdapter <String> reason_data = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,reasonlist){
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getView(position, convertView, parent);
                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View v =super.getDropDownView(position, convertView, parent);
                return v;
            }
        };
        reason_data.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReason.setAdapter(reason_data);

        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The selected spinner position indexes straight into the reason array to fetch
                // the id sent to the server.
                if (isEndShift) {
                    endShift(reason.optJSONObject(spinnerReason.getSelectedItemPosition()).optString("id"));
                } else {
                    logOut(reason.optJSONObject(spinnerReason.getSelectedItemPosition()).optString("id"));
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts {"ats_reason_id": id} to BASE_URL + "shift/end". A JSONException from put is only
     * logged, so the request still goes out without the id. The outer catch covers a null service
     * when showDialog has not run on this instance.
     */
    public void endShift(String reason_id)
    {
        JSONObject jb=new JSONObject();
        try
        {
            try {
                jb.put("ats_reason_id",reason_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            service.makeJsonObjectRequestPost(Constants.BASE_URL + "shift/end", jb, true);
        } catch (NullPointerException e) { e.printStackTrace(); }
    }
    private void logOut(String s) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("ats_reason_id", s);
            // The coordinates come from Home's static fields as strings, so 12.5 is sent as
            // "12.5". If any put throws, the catch skips the request entirely.
            jb.put("latitude", Double.toString(Home.lat));
            jb.put("longitude", Double.toString(Home.longi));
            service.makeJsonObjectRequestPost(Constants.BASE_URL + "logout", jb, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
