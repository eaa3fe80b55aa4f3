/*
 * Shows follow-up visits fetched from the followupVisits endpoint for one date, with a text search
 * and, for admins, a spinner that narrows the list to one salesman. onResume requests the picked
 * date, or today when none was picked; each pick in the date dialog requests again.
 * setData(JSONObject) caches the reply under "FOLLOW", fills the spinner from data.salesmanList
 * and keeps data.visits in jsonArray, which both filters read. The isadmin flag in the stored
 * USERDATA object decides which filter control shows and whether the list fills at once or through
 * the spinner.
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
import com.taltator.liberty.adapter.AdapterFollowupList;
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

public class FollowupListFragment extends Fragment {
    /**
     * Year, zero-based month (as in Calendar.MONTH) and day of today, refreshed in onCreateView
     * and again each time the date dialog opens.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSec;
    TextView no_data, txt_filter;
    View view;
    EditText searcquery;
    /**
     * jsonArray holds the visits of the latest reply and is the source for every filter. result is
     * rebuilt by each filter pass, and users holds the salesman list.
     */
    JSONArray jsonArray, result, users;
    RecyclerView recyclerView;
    CallWebService service;
    Spinner spr_filter;
    private GridLayoutManager mLayoutManager;
    SharedPref sp;
    LinearLayout lay_filter;
    ImageView dateFilter;
    /**
     * Empty until a date is picked in the dialog. After that it holds the picked date formatted
     * with the pattern yyyy-mm-dd and is sent in later requests.
     */
    String VisitDate = "";
    String bydefaultDate;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only the view field is replaced; the widget fields still point into the view built by
        // onCreateView.
        view = inflater.inflate(R.layout.report_fragment, null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.report_fragment, container, false);
        sp = new SharedPref(getActivity());
        service= new CallWebService(getActivity());
        // The toolbar setup is wrapped so a missing toolbar or action bar cannot stop view
        // creation.
        try{

            Home.mToolbar.setTitle("Follow up list");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);}
        catch (Exception e){}
        try {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            // The parts are not zero-padded. Day 5 with Calendar month 2 becomes "5-3-" followed
            // by the year, since the month index is raised by one.
            String currentDate = Integer.toString(mDay) + "-" + Integer.toString(mMonth + 1) + "-" + Integer.toString(mYear);

            // The text is parsed and re-formatted with the same pattern to get bydefaultDate. If
            // anything here throws, the exception is ignored and bydefaultDate stays null.
            SimpleDateFormat format = new SimpleDateFormat("dd-mm-yyyy");
            Date date = format.parse(currentDate);
            DateFormat inputFormat = new SimpleDateFormat("dd-mm-yyyy");
            if (date != null) {
                bydefaultDate = inputFormat.format(date);
            }
        }catch (Exception e){}
        dateFilter=(ImageView)view.findViewById(R.id.date_filter);
        dateFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDate();
            }
        });
        lay_filter=(LinearLayout)view.findViewById(R.id.lay_filter);
        spr_filter=(Spinner)view.findViewById(R.id.filter);
        searcquery=(EditText)view.findViewById(R.id.search_edit);
        no_data=(TextView)view.findViewById(R.id.no_data);
        txt_filter=(TextView)view.findViewById(R.id.txt_filter);
        // The date text and the calendar icon both open the same picker.
        txt_filter.setText(bydefaultDate);
        txt_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDate();
            }
        });

        recyclerView=(RecyclerView)view.findViewById(R.id.listjobcard);
        recyclerView.setHasFixedSize(true);
        // A one-column grid, so visits are laid out as a single vertical list.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // The list starts visible and the no-data message hidden until a filter finds nothing.
        recyclerView.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);
        try {


            // Admins get the salesman spinner and others get the date text. If USERDATA doesn't
            // parse as a JSON object, the exception is printed and both views keep their layout
            // visibility.
            JSONObject object1 = new JSONObject(sp.readString("USERDATA"));
            boolean isAdmin = object1.optBoolean("isadmin");
            if (isAdmin){
                spr_filter.setVisibility(View.VISIBLE);
                txt_filter.setVisibility(View.GONE);
            }else {
                spr_filter.setVisibility(View.GONE);
                txt_filter.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Fills the screen from the cached reply before onResume asks the server for fresh data.
        setData();
        return view;
    }

    /**
     * Rebuilds the list from the cached "FOLLOW" reply. With nothing stored yet, the exception is
     * caught and the list stays empty.
     */
    public void setData()
    {
        try {
            setData(new JSONObject(sp.readString("FOLLOW")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The reply is cached before it is read, so the cache holds it even if the parsing below
     * fails. Spinner entries are "All" followed by each salesman's string form: ["A","B"] gives
     * ["All","A","B"], so position k+1 matches users[k].
     */
    public void setData(JSONObject response) {
        try {
            sp.writeString("FOLLOW",response.toString());
            // When "data" or one of its arrays is missing, a null is dereferenced. The outer catch
            // then prints it, and the search listener below is still attached.
            users=response.optJSONObject("data").optJSONArray("salesmanList");
            ArrayList<String> catName = new ArrayList<String>();
            catName.add("All");
            for (int k= 0; k < users.length(); k++) {
                catName.add(users.get(k).toString());
            }
            ArrayAdapter<String> userslist = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, catName);
            spr_filter.setAdapter(userslist);
            jsonArray = response.optJSONObject("data").optJSONArray("visits");
            // Only set up the list once the data above was read successfully
            try {
                JSONObject object = new JSONObject(sp.readString("USERDATA"));
                boolean isAdmin = object.optBoolean("isadmin");
                // Non-admins see every visit at once. For admins the adapter is set only from the
                // spinner's selection callback.
                if (!isAdmin) {
                    recyclerView.setAdapter(new AdapterFollowupList(getActivity(), jsonArray));
                } else {
                    spr_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                // Position 0 is the "All" entry, which restores the full visit
                                // list in the else branch.
                                if (spr_filter.getSelectedItemPosition() > 0) {
                                    result = new JSONArray();
                                    try {
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            System.out.println("DATA : " + spr_filter.getSelectedItem().toString().toLowerCase() +
                                                    "SALESMAN : " +  jsonArray.optJSONObject(j).optString("salesman").toLowerCase());
                                            // The match is a case-insensitive comparison of the
                                            // whole name, so only the selected salesman's visits stay.
                                            if (jsonArray.optJSONObject(j).optString("salesman").toLowerCase()
                                                    .equals(spr_filter.getSelectedItem().toString().toLowerCase()))  {
                                                result.put(jsonArray.optJSONObject(j));
                                            }
                                        }
                                        System.out.println("DATA : " + result);
                                        // An empty match hides the list and shows the no-data
                                        // message instead of showing an empty list.
                                        if (result.length() > 0) {
                                            recyclerView.setAdapter(new AdapterFollowupList(getActivity(), result));
                                            recyclerView.setVisibility(View.VISIBLE);
                                            no_data.setVisibility(View.GONE);
                                        } else {
                                            recyclerView.setVisibility(View.GONE);
                                            no_data.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        no_data.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                        recyclerView.setAdapter(new AdapterFollowupList(getActivity(), jsonArray));
                                    }
                                } else {
                                    recyclerView.setAdapter(new AdapterFollowupList(getActivity(), jsonArray));
                                    recyclerView.setVisibility(View.VISIBLE);
                                    no_data.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {

                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            } catch (Exception e) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Attached even when parsing the reply failed. Each keystroke filters the full jsonArray,
        // not the spinner's current selection, so the search and salesman filters don't combine.
        searcquery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                result = new JSONArray();
                try {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // A visit matches when the lowercased query is a substring of its
                        // lowercased villageName, visitareadate or description. For example, "nor"
                        // matches the village "North Hill".
                        if (jsonArray.optJSONObject(j).optString("villageName").toLowerCase()
                                .contains(searcquery.getText().toString().toLowerCase()) ||
                                jsonArray.optJSONObject(j).optString("visitareadate").toLowerCase()
                                        .contains(searcquery.getText().toString().toLowerCase()) ||
                                jsonArray.optJSONObject(j).optString("description").toLowerCase()
                                        .contains(searcquery.getText().toString().toLowerCase())) {
                            result.put(jsonArray.optJSONObject(j));
                        }


                    }
                    // With an empty query every field would contain "", so the full jsonArray is
                    // shown directly instead of the filtered copy.
                    if (searcquery.getText().length()>0) {
                        recyclerView.setAdapter(new AdapterFollowupList(getActivity(), result));
                        if (result.length()>0){
                            recyclerView.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                        }else {
                            recyclerView.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                        }
                    }else {
                        recyclerView.setAdapter(new AdapterFollowupList(getActivity(), jsonArray));
                        recyclerView.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    no_data.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.setAdapter(new AdapterFollowupList(getActivity(), jsonArray));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Sends bydefaultDate while isNullString reports VisitDate as unset, otherwise the
            // picked date. In both cases the body is {"date": value}.
            if (DataValidation.isNullString(VisitDate)){
                service.makeJsonObjectRequestPost(Constants.BASE_URL+"followupVisits", new JSONObject().put("date",bydefaultDate),true);
            }else {
                service.makeJsonObjectRequestPost(Constants.BASE_URL+"followupVisits", new JSONObject().put("date",VisitDate),true);
            }
        }catch (Exception e){}
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        try {
            // Hides the log-out entry of menu_main on this screen. The catch covers a menu without
            // that item.
            menu.findItem(R.id.log_out).setVisible(false);
        }catch (Exception e){}
    }
    @Override
    public void onStop() {
        super.onStop();
        try {
            // Closes the keyboard when the screen stops. A null current focus throws here and is
            // ignored.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){}

    }
    /**
     * Opens a date dialog preset to today. A pick updates the date text and VisitDate, then
     * requests that day's visits at once.
     */
    private void getDate() {

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Launch Date Picker Dialog
        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // monthOfYear is zero-based, so one is added before building the
                        // day-month-year text.
                        String currentDate = Integer.toString(dayOfMonth) + "-" + Integer.toString(monthOfYear+1) + "-" + Integer.toString(year);

                        DateFormat inputFormat = new SimpleDateFormat("dd-mm-yyyy");
                        Date date = null;
                        try {
                            // equalsIgnoreCase(null) is always false, so this check only rejects
                            // an empty string.
                            if (!currentDate.equalsIgnoreCase(null) && !currentDate.equalsIgnoreCase("")) {
                                date = inputFormat.parse(currentDate);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        DateFormat outputFormat = new SimpleDateFormat("dd-mm-yyyy");
                        String outputDate = null;
                        // If parsing failed, date stays null, so outputDate stays null and
                        // VisitDate keeps its previous value.
                        if (date != null) {
                            outputDate = outputFormat.format(date);
                        }
                        txt_filter.setText(outputDate);

                        DateFormat outputFormat1 = new SimpleDateFormat("yyyy-mm-dd");
                        if (date != null) {
                            // The picked date stays in VisitDate, so later onResume calls request
                            // the same day.
                            VisitDate = outputFormat1.format(date);
                        }
                        try {
                            service.makeJsonObjectRequestPost(Constants.BASE_URL+"followupVisits", new JSONObject().put("date",VisitDate),true);
                        }catch (Exception e){}

                    }
                }, mYear, mMonth, mDay);
        // The minimum is five seconds before now, so days before today cannot be picked.
        dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 5000);
        dpd.show();

    }
}
