/*
 * Shows a checklist of purposes in a RecyclerView, backed by a JSON array whose first entry acts
 * as a Select All / Unselect All row. Tapping a row or its checkbox changes the "is_checked" and
 * "purpose" fields of the shared array in place. It then redraws every row, so the checkbox state
 * on screen is read back from the data. The array is held in a static field, and getSelectedJson
 * hands that same array to other code so it can read the choices.
 */
package com.taltator.liberty.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.liberty.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterPurpose extends RecyclerView.Adapter<AdapterPurpose.ViewHolder> {
    Context context;
    /**
     * Static, so it holds whichever array the most recent constructor received. Clicks edit this
     * array directly, and getSelectedJson returns it.
     */
    private static JSONArray jsonArray;

    public AdapterPurpose(Context activity, JSONArray jsonArray) {
        context = activity;
        AdapterPurpose.jsonArray = jsonArray;
        System.out.println("menu" + jsonArray);
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_purpose, parent, false);
        ViewHolder vh = new ViewHolder(v);
        v.setTag(vh);
        return vh;
    }

    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // optJSONObject yields null for a missing or non-object entry. The try blocks below catch
        // the resulting NullPointerException, so such a row is left blank instead of crashing the
        // list.
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // Holders are not recycled, so each one stays tied to the position and JSON object
        // captured by the listeners created below.
        holder.setIsRecyclable(false);


        try {
            holder.purpose.setText(jsonObject.optString("purpose"));
        } catch (Exception ex) {
        }
        try {
            // Clicks store "true" and "false" as strings. optBoolean also accepts those strings,
            // ignoring case, so both string and boolean values bind correctly.
            holder.checkBox.setChecked(jsonObject.optBoolean("is_checked"));

        } catch (Exception ex) {
        }
        // The row and its checkbox get identical handlers, so a tap on either toggles the item the
        // same way.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Row 0 is the master control. Its current state decides whether every entry,
                    // itself included, is cleared or set, and its label flips to name the next
                    // action.
                    if (position == 0) {
                        if (jsonObject.optBoolean("is_checked")) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArray.optJSONObject(0).put("purpose", "Select All");
                                jsonArray.optJSONObject(i).put("is_checked", "false");
                            }
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArray.optJSONObject(0).put("purpose", "Unselect All");
                                jsonArray.optJSONObject(i).put("is_checked", "true");
                            }
                        }
                    } else if (jsonObject.optBoolean("is_checked")) {
                        jsonArray.optJSONObject(position).put("is_checked", "false");
                        // Updates the box at once; notifyDataSetChanged below then rebinds every
                        // row from the array.
                        holder.checkBox.setChecked(false);

                        try {
                            jsonArray.optJSONObject(0).put("purpose", "Select All");
                            jsonArray.optJSONObject(0).put("is_checked", "false");

                        } catch (Exception ex) {
                        }
                    } else {
                        jsonArray.optJSONObject(position).put("is_checked", "true");
                        holder.checkBox.setChecked(true);

                        // Counts checked entries across the whole array, row 0 included. Example:
                        // with 4 entries (master plus three items), items 1 and 2 already checked
                        // and item 3 just checked, all = 3 = 4 - 1, so the master row switches to
                        // Unselect All and is checked.
                        int all = 0;
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (jsonArray.optJSONObject(i).optBoolean("is_checked")) {
                                    all++;
                                }
                            }
                            if (all == jsonArray.length() - 1) {
                                jsonArray.optJSONObject(0).put("purpose", "Unselect All");

                                jsonArray.optJSONObject(0).put("is_checked", "true");
                            }
                        } catch (Exception ex) {
                        }
                    }
                    // A full rebind is needed because one click can change row 0 and, from row 0,
                    // every row.
                    notifyDataSetChanged();
                } catch (Exception ex) {
                }
            }
        });
        // Same logic as the row click listener above; a change to one must be matched in the
        // other.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (position == 0) {
                        if (jsonObject.optBoolean("is_checked")) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArray.optJSONObject(0).put("purpose", "Select All");
                                jsonArray.optJSONObject(i).put("is_checked", "false");
                            }
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArray.optJSONObject(0).put("purpose", "Unselect All");
                                jsonArray.optJSONObject(i).put("is_checked", "true");
                            }
                        }
                    } else if (jsonObject.optBoolean("is_checked")) {
                        jsonArray.optJSONObject(position).put("is_checked", "false");
                        holder.checkBox.setChecked(false);

                        try {
                            jsonArray.optJSONObject(0).put("purpose", "Select All");
                            jsonArray.optJSONObject(0).put("is_checked", "false");

                        } catch (Exception ex) {
                        }
                    } else {
                        jsonArray.optJSONObject(position).put("is_checked", "true");
                        holder.checkBox.setChecked(true);

                        int all = 0;
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (jsonArray.optJSONObject(i).optBoolean("is_checked")) {
                                    all++;
                                }
                            }
                            if (all == jsonArray.length() - 1) {
                                jsonArray.optJSONObject(0).put("purpose", "Unselect All");

                                jsonArray.optJSONObject(0).put("is_checked", "true");
                            }
                        } catch (Exception ex) {
                        }
                    }
                    notifyDataSetChanged();
                } catch (Exception ex) {
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View convertView) {
            super(convertView);
            purpose = (TextView) convertView.findViewById(R.id.sgrp);
            checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.check);
            card = (LinearLayout) convertView.findViewById(R.id.mainLayout);
        }

        TextView purpose;
        AppCompatCheckBox checkBox;
        LinearLayout card;
    }

    /**
     * Returns the live array, not a copy, so it reflects every click so far. It is null until an
     * adapter has been constructed.
     */
    public static JSONArray getSelectedJson() {
        return jsonArray;
    }

}
