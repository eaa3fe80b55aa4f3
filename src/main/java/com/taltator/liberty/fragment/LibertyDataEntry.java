/*
 * Visit form: it extends the village part with visit type, company, referral, rating, next date
 * and description, and posts everything to companyVisit. On creation it binds the village part,
 * which loads districts, then asks for visit types and, when an "ID" argument is present, for the
 * visit being followed up. Those replies may arrive in either order, so the old visit type is kept
 * in oldVisitType and applied both when the details arrive and when the types arrive.
 */
package com.taltator.liberty.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.liberty.R;
import com.taltator.liberty.activity.Home;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The visit form. Opened with the argument "ID", it is prefilled from that visit, for a
 * follow-up.
 */
public class LibertyDataEntry extends DataEntryFragment {
    Spinner spr_visittype;
    EditText company, refName, refMobile, description;
    RatingBar rating;
    TextView nextVisitDate;
    Button submit;
    /**
     * Entries of the loadVisitType reply, indexed one below the spinner position because of the
     * hint.
     */
    JSONArray visitTypes = new JSONArray();
    /**
     * The visit type of the visit being followed up, selected once the types have arrived.
     */
    String oldVisitType;

    /**
     * Opens the form in Home's frame and makes it the one Home hands the form's replies to.
     */
    public static void open(String visitId) {
        // A null id gives no arguments, so onCreateView sends no getVisitDetails request.
        LibertyDataEntry fragment = new LibertyDataEntry();
        if (visitId != null) {
            Bundle arg = new Bundle();
            arg.putString("ID", visitId);
            fragment.setArguments(arg);
        }
        // Both Home fields point to the same instance.
        Home.addItemFragment = fragment;
        Home.libertyDataEntry = fragment;
        DashboardFragment.show(fragment, "LibertyDataEntry");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.data_entry, container, false);
        try {
            Home.mToolbar.setTitle("New Visit");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
        spr_visittype = view.findViewById(R.id.spr_visittype);
        company = view.findViewById(R.id.company);
        refName = view.findViewById(R.id.ref_name);
        refMobile = view.findViewById(R.id.ref_mobile);
        description = view.findViewById(R.id.description);
        rating = view.findViewById(R.id.rating);
        nextVisitDate = view.findViewById(R.id.next_visit_date);
        submit = view.findViewById(R.id.btn_submit);
        nextVisitDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickNextVisitDate();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Must run before the visit-type post, because it creates the service that post uses.
        bindVillagePart();
        post("loadVisitType", new JSONObject());
        if (getArguments() != null) {
            try {
                post("getVisitDetails", new JSONObject().put("visitarea_id", getArguments().getString("ID")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * The reply's data is the visit types; its "purposes" become the purposes list behind the
     * "Select All" header.
     */
    public void setCateory(JSONObject json) throws Exception {
        visitTypes = json.optJSONArray("data");
        fill(spr_visittype, visitTypes, "Select Visit Type");
        // Selects the old type if the visit details arrived first; otherwise oldVisitType is still
        // null and nothing is selected.
        selectByName(spr_visittype, oldVisitType);
        JSONArray list = json.optJSONArray("purposes");
        // Row 0 is the header; each later row copies the id, takes the name as "purpose", and
        // starts unchecked as the string "false".
        purposes = new JSONArray().put(new JSONObject().put("purpose", "Select All").put("is_checked", "false"));
        for (int i = 0; i < list.length(); i++) {
            purposes.put(new JSONObject().put("id", list.optJSONObject(i).optString("id"))
                    .put("purpose", list.optJSONObject(i).optString("name")).put("is_checked", "false"));
        }
    }

    private void selectByName(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every matching position is selected in turn, so the last match wins; a null name
            // matches nothing.
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(name)) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * A missing company or visit type gets a field error and nothing is sent.
     */
    public void submit() {
        if (company.getText().toString().trim().isEmpty()) {
            company.setError("Enter Company");
            company.requestFocus();
            return;
        }
        // Position 0 is the hint, and -1 means no selection.
        if (spr_visittype.getSelectedItemPosition() <= 0) {
            ((TextView) spr_visittype.getSelectedView()).setError("Select Visit Type");
            return;
        }
        try {
            JSONArray purpose = new JSONArray();
            // Starts at 1 to skip the "Select All" header; if no purposes were chosen, the array
            // is sent empty.
            for (int i = 1; purposeObj != null && i < purposeObj.length(); i++) {
                // optBoolean also accepts the string "true", which matches the string flags built
                // in setCateory.
                if (purposeObj.optJSONObject(i).optBoolean("is_checked")) {
                    purpose.put(purposeObj.optJSONObject(i).optString("id"));
                }
            }
            // A spinner left on its hint gives "" through pickedId, so a visit can go out without
            // a district, taluka or village. The rating is truncated, so 3.5 stars become "3", and
            // latitude and longitude are whatever MyService last wrote into Home.
            JSONObject jb = new JSONObject()
                    .put("visittype_id", pickedId(spr_visittype, visitTypes))
                    .put("company", company.getText().toString().trim())
                    .put("district_id", pickedId(spr_district, districts))
                    .put("taluka_id", pickedId(spr_taluka, talukas))
                    .put("village_id", pickedId(spr_village, villages))
                    .put("sarpanchname", sarpanchName.getText().toString())
                    .put("gramsevakname", gramsevakName.getText().toString())
                    .put("gramsevakmobile", gramsevakMobile.getText().toString())
                    .put("refname", refName.getText().toString())
                    .put("refmobileno", refMobile.getText().toString())
                    .put("rating", Integer.toString((int) rating.getRating()))
                    .put("nextvisitdate", nextVisitDate.getText().toString())
                    .put("description", description.getText().toString())
                    .put("purpose", purpose)
                    .put("latitude", Double.toString(Home.lat))
                    .put("longitude", Double.toString(Home.longi));
            post("companyVisit", jb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearData() {
        for (EditText field : new EditText[]{company, refName, refMobile, description, sarpanchName, gramsevakName, gramsevakMobile}) {
            field.setText("");
        }
        for (Spinner spinner : new Spinner[]{spr_visittype, spr_district, spr_taluka, spr_village}) {
            // Returns each spinner to its hint; the cascade listener skips position 0, so this
            // triggers no loads.
            spinner.setSelection(0);
        }
        rating.setRating(0);
        nextVisitDate.setText("");
        // Clears the shared purpose selection, so the next submit sends no purposes until the
        // dialog is used again.
        purposeObj = null;
        selectionCnt = null;
        btn_purpose.setText("Select Purpose");
    }

    /**
     * Fills the form from visitDetail[0] of a getVisitDetails reply.
     */
    public void setOldData(JSONObject data) {
        // Only the first entry of visitDetail is used.
        JSONObject visit = data.optJSONArray("visitDetail").optJSONObject(0);
        company.setText(visit.optString("company"));
        sarpanchName.setText(visit.optString("sarpanchname"));
        gramsevakName.setText(visit.optString("gramsevakname"));
        refName.setText(visit.optString("refname"));
        refMobile.setText(visit.optString("refmobileno"));
        // The rating defaults to 0 when absent or not numeric.
        rating.setRating((float) visit.optDouble("rating", 0));
        nextVisitDate.setText(visit.optString("nextvisitdate"));
        description.setText(visit.optString("description"));
        // Kept so setCateory can apply it if the visit types arrive later.
        oldVisitType = visit.optString("visittype");
        selectByName(spr_visittype, oldVisitType);
    }

    private void pickNextVisitDate() {
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, so month 2 and day 5 print as "-03-05" after the
                // year, zero-padded.
                nextVisitDate.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The minimum is set a few seconds before now, so today stays selectable while earlier
        // days are not.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 5000);
        dialog.show();
    }
}
