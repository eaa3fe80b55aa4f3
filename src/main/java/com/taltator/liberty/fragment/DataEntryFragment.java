package com.taltator.liberty.fragment;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.taltator.liberty.R;
import com.taltator.liberty.dialogbox.ViewDialogPurpose;
import com.taltator.liberty.utils.CallWebService;
import com.taltator.liberty.utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The village part of the visit form: district, taluka and village spinners, each pick loading
 * the next list, the village's sarpanch and gramsevak, and the purposes button. ViewDialogPurpose
 * writes the chosen purposes into purposeObj and their count into selectionCnt.
 */
public class DataEntryFragment extends Fragment {
    public static JSONArray purposeObj;
    public static String selectionCnt;
    View view;
    CallWebService service;
    Spinner spr_district, spr_taluka, spr_village;
    EditText sarpanchName, gramsevakName, gramsevakMobile;
    Button btn_purpose;
    JSONArray districts = new JSONArray(), talukas = new JSONArray(), villages = new JSONArray();
    /**
     * Row 0 is the "Select All" header that AdapterPurpose expects.
     */
    JSONArray purposes = new JSONArray();

    /**
     * Binds the village part and the purposes button of view, then loads the districts.
     */
    void bindVillagePart() {
        service = new CallWebService(getActivity());
        spr_district = view.findViewById(R.id.spr_district);
        spr_taluka = view.findViewById(R.id.spr_taluka);
        spr_village = view.findViewById(R.id.spr_village);
        sarpanchName = view.findViewById(R.id.sarpanch_name);
        gramsevakName = view.findViewById(R.id.gramsevak_name);
        gramsevakMobile = view.findViewById(R.id.gramsevak_mobile);
        btn_purpose = view.findViewById(R.id.btn_purpose);
        purposeObj = null;
        selectionCnt = null;
        AdapterView.OnItemSelectedListener cascade = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Position 0 is the spinner's hint, shown again whenever its list is replaced. A
                // spinner can report the same pick twice; only the first loads the next list, so
                // a late duplicate reply cannot reset the spinners after it.
                if (position == 0 || Integer.valueOf(position).equals(parent.getTag())) {
                    return;
                }
                parent.setTag(position);
                try {
                    if (parent == spr_district) {
                        post("loadTaluka", new JSONObject().put("district_id", pickedId(spr_district, districts)));
                    } else if (parent == spr_taluka) {
                        post("loadVillage", new JSONObject().put("taluka_id", pickedId(spr_taluka, talukas)));
                    } else {
                        post("loadBpartnerDetails", new JSONObject().put("village_id", pickedId(spr_village, villages)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        spr_district.setOnItemSelectedListener(cascade);
        spr_taluka.setOnItemSelectedListener(cascade);
        spr_village.setOnItemSelectedListener(cascade);
        btn_purpose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewDialogPurpose dialogPurpose = new ViewDialogPurpose();
                dialogPurpose.showDialog(getActivity(), purposes);
                dialogPurpose.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (selectionCnt != null) {
                            btn_purpose.setText(selectionCnt);
                        }
                    }
                });
            }
        });
        post("loadDistrict", new JSONObject());
    }

    void post(String name, JSONObject body) {
        service.makeJsonObjectRequestPost(Constants.BASE_URL + name, body, true);
    }

    /**
     * Fills spinner with the names of list behind a hint at position 0.
     */
    void fill(Spinner spinner, JSONArray list, String hint) {
        ArrayList<String> names = new ArrayList<>();
        names.add(hint);
        for (int i = 0; i < list.length(); i++) {
            names.add(list.optJSONObject(i).optString("name"));
        }
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
        spinner.setTag(null);
    }

    /**
     * The id of the entry picked in spinner, or "" while it shows its hint.
     */
    String pickedId(Spinner spinner, JSONArray list) {
        int position = spinner.getSelectedItemPosition();
        return position > 0 ? list.optJSONObject(position - 1).optString("id") : "";
    }

    public void setDistrict(JSONObject json) {
        districts = json.optJSONArray("data");
        fill(spr_district, districts, "Select District");
    }

    public void setTaluka(JSONObject json) {
        talukas = json.optJSONArray("data");
        fill(spr_taluka, talukas, "Select Taluka");
        villages = new JSONArray();
        fill(spr_village, villages, "Select Village");
    }

    public void setVilege(JSONObject json) {
        villages = json.optJSONArray("data");
        fill(spr_village, villages, "Select Village");
    }

    public void setSarpanchDetails(JSONObject data) {
        sarpanchName.setText(data.optString("sarpanchname"));
        gramsevakName.setText(data.optString("gramsevakname"));
        gramsevakMobile.setText(data.optString("gramsevakmobile"));
    }
}
