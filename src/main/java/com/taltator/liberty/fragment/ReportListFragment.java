/*
 * Lists visit reports for one date. onResume posts the chosen date to visitHistory, and
 * setData(JSONObject) stores a reply under REPORTS, fills the salesman spinner and keeps the
 * reply's visits in jsonArray. Users whose stored USERDATA has isadmin false see the whole list
 * and a date label. Admins see a spinner that narrows the list to one salesman. A search box
 * filters by village name, visit date or description, and a date picker stores its pick in
 * VisitDate and requests that date's history.
 */
package com.taltator.liberty.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltator.liberty.R;
import com.taltator.liberty.activity.Home;
import com.taltator.liberty.adapter.AdapterReportList;
import com.taltator.liberty.utils.CallWebService;
import com.taltator.liberty.utils.Constants;
import com.taltator.liberty.utils.DataValidation;
import com.taltator.liberty.utils.SharedPref;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the reply between calls. Both filters read jsonArray and write result, so the latest
 * visitHistory reply must have passed through setData before they can show anything.
 */
public class ReportListFragment extends Fragment {

    View view;
    SharedPref sp;
    RecyclerView recyclerView;
    Spinner spr_filter;
    EditText searcquery;
    LinearLayout lay_filter;
    /**
     * users is salesmanList and jsonArray is the full visit list. result is the latest filtered
     * subset. Each filter starts again from jsonArray, so a search ignores any salesman selection,
     * and a spinner pick ignores the search text.
     */
    JSONArray users, jsonArray, result;
    /**
     * mYear, mMonth and mDay hold today's date each time it is read. mMonth is zero-based, as
     * Calendar gives it.
     */
    private int mYear, mMonth, mDay, mHour, mMinute, mSec;
    /**
     * Today's date text, built in onCreateView. It is shown in txt_filter and sent to visitHistory
     * while no date has been picked.
     */
    String bydefaultDate;
    private GridLayoutManager mLayoutManager;
    CallWebService service;
    TextView no_data, txt_filter;
    ImageView dateFilter;

    /**
     * Empty until the picker sets it. onResume tests it with isNullString to choose between it and
     * bydefaultDate.
     */
    String VisitDate = "";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Re-inflates into the view field and re-enables the menu. The widget fields still refer
        // to the views found in onCreateView.
        view = li.inflate(R.layout.report_fragment, null);
        setHasOptionsMenu(true);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.report_fragment, container, false);
        sp = new SharedPref(getActivity());
        service = new CallWebService(getActivity());

        try {
            // Toolbar and up-button setup is best-effort. A null toolbar or a non-AppCompat host
            // is swallowed here.
            Home.mToolbar.setTitle("Reports");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        try {
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            // Calendar months run from 0, hence the +1. January gives MONTH 0 and writes 1 into
            // the string. Day and month are not zero-padded here.
            String from = Integer.toString(mDay) + "-" + Integer.toString(mMonth + 1) + "-" + Integer.toString(mYear);

            SimpleDateFormat sdf = new SimpleDateFormat("dd-mm-yyyy");
            Date date = sdf.parse(from);
            DateFormat formatter = new SimpleDateFormat("dd-mm-yyyy");
            // If parsing throws, the catch leaves bydefaultDate null and the label below shows
            // nothing.
            if (date != null) {
                bydefaultDate = formatter.format(date);
            }
        } catch (Exception e) {
        }

        dateFilter = view.findViewById(R.id.date_filter);
        // The icon and the label below open the same picker. The icon stays clickable for admins
        // too, whose label is hidden.
        dateFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDate();
            }
        });
        lay_filter = view.findViewById(R.id.lay_filter);
        spr_filter = view.findViewById(R.id.filter);
        searcquery = view.findViewById(R.id.search_edit);

        no_data = view.findViewById(R.id.no_data);
        txt_filter = view.findViewById(R.id.txt_filter);
        txt_filter.setText(bydefaultDate);
        txt_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDate();
            }
        });

        recyclerView = view.findViewById(R.id.listjobcard);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 makes the grid a single-column list.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);
        try {
            // The role comes from the stored USERDATA JSON. If that cannot be parsed, neither
            // visibility is set, and the layout defaults remain.
            if (new JSONObject(sp.readString("USERDATA")).optBoolean("isadmin")) {
                spr_filter.setVisibility(View.VISIBLE);
                txt_filter.setVisibility(View.GONE);
            } else {
                spr_filter.setVisibility(View.GONE);
                txt_filter.setVisibility(View.VISIBLE);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Replays the last stored reply so the list has content as soon as the view is built.
        setData();
        return view;
    }


    /**
     * Feeds the stored REPORTS reply back through setData(JSONObject). With nothing stored yet,
     * the exception is caught and the list stays empty.
     */
    public void setData() {
        try {
            setData(new JSONObject(sp.readString("REPORTS")));
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    public void setData(JSONObject jsonObject) {

        try {
            // The reply is saved before parsing, so setData() replays it later even if reading
            // data below fails.
            sp.writeString("REPORTS", jsonObject.toString());
            // A reply without data makes this throw into the outer catch. The spinner, jsonArray
            // and list setup are then skipped.
            users = jsonObject.optJSONObject("data").optJSONArray("salesmanList");
            ArrayList<String> catName = new ArrayList<>();
            // All sits at position 0, so spinner position p maps to salesmanList index p-1. Two
            // names give three items, and picking position 2 means entry 1.
            catName.add("All");
            for (int j = 0; j < users.length(); j++) {
                // Entries are added by their text form, so the spinner shows whatever each
                // salesmanList element prints as.
                catName.add(users.get(j).toString());
            }

            ArrayAdapter<String> userslist = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, catName);
            spr_filter.setAdapter(userslist);


            jsonArray = jsonObject.optJSONObject("data").optJSONArray("visits");


            // List setup only runs when the data above was read successfully
            try {
                // Non-admins get the full list set directly. The admin branch sets no adapter
                // itself and relies on the listener's position 0 branch to show everything.
                if (!new JSONObject(sp.readString("USERDATA")).optBoolean("isadmin")) {
                    recyclerView.setAdapter(new AdapterReportList(getActivity(), jsonArray));
                } else {
                    spr_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // Position 0 is All and shows the unfiltered jsonArray; any higher
                                // position filters by name.
                                if (spr_filter.getSelectedItemPosition() > 0) {
                                    result = new JSONArray();
                                    try {
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            System.out.println("DATA : " + spr_filter.getSelectedItem().toString().toLowerCase() + "SALESMAN : " + jsonArray.optJSONObject(j).optString("salesman").toLowerCase());
                                            // Matching is a case-insensitive comparison of the
                                            // whole name, so selecting "ram" keeps no rows whose
                                            // salesman is "Ramesh".
                                            if (jsonArray.optJSONObject(j).optString("salesman").toLowerCase().equals(spr_filter.getSelectedItem().toString().toLowerCase())) {
                                                result.put(jsonArray.optJSONObject(j));
                                            }
                                        }
                                        System.out.println("DATA : " + result);
                                        // No match hides the list and shows no_data rather than an
                                        // empty list.
                                        if (result.length() > 0) {
                                            recyclerView.setAdapter(new AdapterReportList(getActivity(), result));
                                            recyclerView.setVisibility(View.VISIBLE);
                                            no_data.setVisibility(View.GONE);

                                        } else {
                                            recyclerView.setVisibility(View.GONE);
                                            no_data.setVisibility(View.VISIBLE);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // On a failure, such as jsonArray being null, no_data is
                                        // shown. The full list is still attached behind the hidden
                                        // RecyclerView.
                                        no_data.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                        recyclerView.setAdapter(new AdapterReportList(getActivity(), jsonArray));

                                    }
                                } else {
                                    recyclerView.setAdapter(new AdapterReportList(getActivity(), jsonArray));
                                    recyclerView.setVisibility(View.VISIBLE);
                                    no_data.setVisibility(View.GONE);

                                }
                            } catch (Exception e) {
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }

                    });

                }
            } catch (Exception e) {
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Registered after the outer try, so it is added even when parsing failed. Typing then
        // hits a null jsonArray and lands in this watcher's catch, which shows no_data.
        searcquery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilt from jsonArray on every keystroke. A row is kept when any of the three
                // fields contains the query, ignoring case. For example, query 12 keeps every
                // visit whose visitareadate contains 12.
                result = new JSONArray();
                try {
                    for (int j = 0; j < jsonArray.length(); j++) {

                        if (jsonArray.optJSONObject(j).optString("villageName").toLowerCase().contains(searcquery.getText().toString().toLowerCase()) ||
                                jsonArray.optJSONObject(j).optString("visitareadate").toLowerCase().contains(searcquery.getText().toString().toLowerCase()) ||
                                jsonArray.optJSONObject(j).optString("description").toLowerCase().contains(searcquery.getText().toString().toLowerCase())) {
                            result.put(jsonArray.optJSONObject(j));
                        }

                    }

                    // An empty query is contained in every string, so result would match all rows
                    // anyway. This branch shows jsonArray directly in that case.
                    if (searcquery.getText().length() > 0) {
                        recyclerView.setAdapter(new AdapterReportList(getActivity(), result));
                        if (result.length() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                        } else {

                            // The adapter with the empty result is already set; only visibility
                            // decides between the list and no_data.
                            recyclerView.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        recyclerView.setAdapter(new AdapterReportList(getActivity(), jsonArray));
                        recyclerView.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    no_data.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    // jsonArray is re-attached while the list itself is hidden, so clearing the
                    // error state later only needs a visibility change.
                    recyclerView.setAdapter(new AdapterReportList(getActivity(), jsonArray));

                }


            }


            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Refreshes visitHistory on every resume. It sends the picked VisitDate when one exists,
     * otherwise bydefaultDate.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (DataValidation.isNullString(VisitDate)) {
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "visitHistory", new JSONObject()
                                .put("date", bydefaultDate),
                        true);
            } else {
                service.makeJsonObjectRequestPost(Constants.BASE_URL + "visitHistory", new JSONObject()
                                .put("date", VisitDate),
                        true);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only log_out is hidden here, so the add item stays available on this screen.
        inflater.inflate(R.menu.menu_main, menu);
        try {
            menu.findItem(R.id.log_out).setVisible(false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // getCurrentFocus returns null when nothing has focus. The resulting exception is
            // swallowed and the keyboard is left as it is.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    private void getDate() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // The dialog opens on today's date taken from the fields just refreshed above.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // monthOfYear is zero-based like Calendar, so +1 turns it into the
                        // calendar month number.
                        String from = Integer.toString(dayOfMonth) + "-" + Integer.toString(monthOfYear + 1) + "-" + Integer.toString(year);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-mm-yyyy");
                        Date date = null;
                        try {
                            if (!from.equalsIgnoreCase(null) && !from.equalsIgnoreCase("")) {
                                date = sdf.parse(from);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String ldate = null;
                        DateFormat formatter = new SimpleDateFormat("dd-mm-yyyy");
                        if (date != null) {
                            ldate = formatter.format(date);
                        }
                        // When parsing failed, ldate is null and the label is cleared.
                        txt_filter.setText(ldate);
                        // The label uses the day-first pattern while VisitDate, which the server
                        // receives, uses a year-first pattern.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-mm-dd");
                        if (date != null) {
                            // VisitDate stays set after this, so later resumes request
                            // visitHistory for the picked date, not the default.
                            VisitDate = df.format(date);
                        }
                        try {
                            // Posted on every pick. If parsing failed, VisitDate keeps its
                            // previous value, so the request repeats the last picked date, or
                            // sends an empty one on the first pick.
                            service.makeJsonObjectRequestPost(Constants.BASE_URL + "visitHistory", new JSONObject()
                                            .put("date", VisitDate),
                                    true);
                        } catch (Exception e) {
                        }
                    }
                }, mYear, mMonth, mDay);
        // The upper bound is the current moment, so future dates cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        datePickerDialog.show();
    }
}
