/*
 * RecyclerView adapter over a JSON array of salesmen: each row shows one entry's name and its
 * latitude and longitude joined by a comma. The array is kept as given and read again on every
 * bind.
 */
package com.taltator.liberty.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.liberty.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list under the map: each salesman's name and the position of his last visit.
 */
public class AdapterMapSalesmanList extends RecyclerView.Adapter<AdapterMapSalesmanList.ViewHolder> {
    JSONArray jsonArray;

    public AdapterMapSalesmanList(Activity activity, JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.map_salesman_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject jsonObject = jsonArray.optJSONObject(position);
        holder.name.setText(jsonObject.optString("name"));
        // For latitude "18.52" and longitude "73.85" the row reads "18.52, 73.85"; missing keys
        // become empty strings, leaving just ", ".
        holder.position.setText(jsonObject.optString("latitude") + ", " + jsonObject.optString("longitude"));
    }

    @Override
    public int getItemCount() {
        // One row per array entry, in array order.
        return jsonArray.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated row and reused when the row is recycled.
         */
        TextView name, position;

        public ViewHolder(View convertView) {
            super(convertView);
            name = convertView.findViewById(R.id.name);
            position = convertView.findViewById(R.id.position);
        }
    }
}
