/*
 * Lists the salesmen: it requests getUsersList when the view is built, and when setData receives
 * the reply it hands the data array to AdapterSalesManList for the RecyclerView.
 */
package com.taltator.liberty.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltator.liberty.R;
import com.taltator.liberty.activity.Home;
import com.taltator.liberty.adapter.AdapterSalesManList;
import com.taltator.liberty.utils.CallWebService;
import com.taltator.liberty.utils.Constants;

import org.json.JSONObject;

/**
 * The salesmen with their contact details, shift status and profile pictures.
 */
public class SalesManListFragment extends Fragment {
    View view;
    RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.salesman_list_fragment, container, false);
        // The title and up arrow are best-effort; any failure, such as a missing action bar, is
        // ignored.
        try {
            Home.mToolbar.setTitle("Salesmen");
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
        recyclerView = view.findViewById(R.id.list_salesman);
        // A RecyclerView shows no rows without a layout manager, so it is set before any adapter
        // arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Sent with an empty body on each view creation; rows appear only after setData runs.
        new CallWebService(getActivity()).makeJsonObjectRequestPost(Constants.BASE_URL + "getUsersList", new JSONObject(), true);
        return view;
    }

    public void setData(JSONObject json) {
        // Each reply gets a new adapter, which replaces the previous list entirely.
        recyclerView.setAdapter(new AdapterSalesManList(getActivity(), json.optJSONArray("data")));
    }
}
