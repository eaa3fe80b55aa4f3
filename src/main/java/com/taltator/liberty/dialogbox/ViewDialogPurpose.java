/*
 * Shows an untitled, cancelable popup that lists the purposes in a JSONArray through an
 * AdapterPurpose in a RecyclerView. Pressing OK copies the adapter's current selection into
 * DataEntryFragment's static purposeObj and selectionCnt fields and then closes the popup. Each
 * call to showDialog replaces the dialog, context and view fields, so they always refer to the
 * most recent popup.
 */
package com.taltator.liberty.dialogbox;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.taltator.liberty.R;
import com.taltator.liberty.adapter.AdapterPurpose;
import com.taltator.liberty.fragment.DataEntryFragment;
import com.taltator.liberty.utils.CallWebService;
import com.taltator.liberty.utils.SharedPref;

import org.json.JSONArray;

public class ViewDialogPurpose {
    public Dialog dialog;
    Context context;
    Button OK;

    CallWebService service;
    SharedPref sp;
    RecyclerView recyclerView;
    LinearLayoutManager mLayoutManager;

    public void showDialog(Context activity, JSONArray menu)
    {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(R.layout.popup_purpose);
        dialog.getWindow().getAttributes().windowAnimations= R.style.Fade;
        context = activity;

        OK=  dialog.findViewById(R.id.ok);

        OK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                try
                {
                    // purposeObj must be assigned before getCount reads it; if either step throws,
                    // the exception is swallowed and the dialog still closes with the fragment
                    // fields only partly updated.
                    DataEntryFragment.purposeObj=AdapterPurpose.getSelectedJson();
                    DataEntryFragment.selectionCnt=getCount(DataEntryFragment.purposeObj);
                }catch (Exception e){}
                dialog.dismiss();
            }
        });

        recyclerView = dialog.findViewById(R.id.subgroup);
        try {
            recyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(new AdapterPurpose(context, menu));
        } catch (Exception e) {}

        dialog.show();

    }
    /**
     * Builds the summary label. If element 0 is checked it returns "All selected" at once;
     * otherwise it counts the checked entries. For example, with three entries where only 1 and 2
     * are checked, k ends at 2 and the result is "Select Purpose : 2 selected". An empty array
     * skips the loop and gives "0 selected".
     */
    private String getCount(JSONArray purposeObj)
    {
        int k=0;
        String s;
        for(int i=0;i<purposeObj.length();i++){
            if(purposeObj.optJSONObject(0).optBoolean("is_checked")){
                s="Select Purpose : All selected";
                return s;
            }
            if (purposeObj.optJSONObject(i).optBoolean("is_checked")){
                k=k+1;
            }
        }

        s="Select Purpose : "+Integer.toString(k)+" selected";
        return s;

    }
}
