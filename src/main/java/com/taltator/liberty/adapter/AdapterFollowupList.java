package com.taltator.liberty.adapter;

import android.app.Activity;
import android.view.View;

import com.taltator.liberty.fragment.LibertyDataEntry;

import org.json.JSONArray;

/**
 * Follow-up cards, filled like report cards. A tap opens the visit form prefilled from that visit.
 */
public class AdapterFollowupList extends AdapterReportList {

    public AdapterFollowupList(Activity activity, JSONArray jsonArray) {
        super(activity, jsonArray);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LibertyDataEntry.open(jsonArray.optJSONObject(position).optString("visitarea_id"));
            }
        });
    }
}
