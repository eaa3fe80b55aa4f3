/*
 * Shows the details of one visit. When its view is built it posts the visit's ID to
 * getVisitDetails, and setVisitDetails later fills the text views and the photo from the first
 * entry of a reply's visitDetail array. The photo is cached under SalesTrack/GramPhotos on
 * external storage: a missing file is handed to ImageDownload, an existing one is decoded
 * directly, and tapping the image opens the file in ZoomImageActivity. Tapping the reference
 * number places a call. When CALL_PHONE is not yet granted it first asks for it, and request code
 * 100 ties that request to onRequestPermissionsResult.
 */
package com.taltator.liberty.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.liberty.R;
import com.taltator.liberty.activity.Home;
import com.taltator.liberty.activity.ZoomImageActivity;
import com.taltator.liberty.utils.CallWebService;
import com.taltator.liberty.utils.Constants;
import com.taltator.liberty.utils.DataValidation;
import com.taltator.liberty.utils.ImageDownload;
import com.taltator.liberty.utils.SharedPref;
import com.taltator.liberty.utils.Utility;

import java.io.File;

import org.json.JSONObject;

public class ReportDetailFragment extends Fragment {

    View view;
    SharedPref sp;
    /**
     * Bound once in onCreateView. setVisitDetails writes into these, so if it runs before the view
     * exists the first null field throws and the catches leave every view unset.
     */
    TextView cntpstn, visittype, purpose, rating, remark, des, time, referanceName, sarpanchName, referanceNo, gramsevakName, gramsevakNo, lbl_s_name, lbl_g_name, lbl_g_no;

    private GridLayoutManager mLayoutManager;
    RecyclerView recyclerView;
    /**
     * Created per view build with the hosting activity; both the details request and nothing else
     * in this class go through it.
     */
    CallWebService service;
    ImageView imageView;
    public static String Manufacturer;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = li.inflate(R.layout.report_detail_fragment, null);
        setHasOptionsMenu(true);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and can hide the unwanted menu items.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.report_detail_fragment, container, false);
        sp = new SharedPref(getActivity());
        service = new CallWebService(getActivity());
        try {
            // The title comes from the TITLE argument. Missing arguments, a null toolbar or a
            // non-AppCompat host throw inside this try and just leave the toolbar unchanged.
            Home.mToolbar.setTitle(getArguments().getString("TITLE"));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        imageView = view.findViewById(R.id.gramImg);
        time = view.findViewById(R.id.time);
        sarpanchName = view.findViewById(R.id.sarpanchName);
        referanceName = view.findViewById(R.id.referanceName);
        referanceNo = view.findViewById(R.id.referanceNo);
        // makeCall dials whatever text setVisitDetails last put into this view.
        referanceNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePhoneCall();
            }
        });
        cntpstn = view.findViewById(R.id.cntpstn);
        visittype = view.findViewById(R.id.visittype);
        purpose = view.findViewById(R.id.purpose);
        rating = view.findViewById(R.id.rating);
        remark = view.findViewById(R.id.remark);
        des = view.findViewById(R.id.des);
        lbl_s_name = view.findViewById(R.id.lbl_sarpanchName);
        lbl_g_name = view.findViewById(R.id.lbl_g_sevak_name);
        lbl_g_no = view.findViewById(R.id.lbl_g_sevak_mo);
        gramsevakName = view.findViewById(R.id.gramsevakName);
        gramsevakNo = view.findViewById(R.id.gramsevakNo);
        try {
            // The body carries only visitarea_id from the ID argument. If the arguments bundle is
            // absent, the exception is swallowed and no request is posted.
            service.makeJsonObjectRequestPost(Constants.BASE_URL + "getVisitDetails", new JSONObject()
                            .put("visitarea_id", getArguments().getString("ID")),
                    true);
        } catch (Exception e) {
        }

        return view;
    }

    /**
     * Every value comes from element 0 of visitDetail. If that array or element is absent, the
     * optJSONArray/optJSONObject chain yields null. The image block then throws into the inner
     * catch, and the first setText throws into the outer one, so no text at all is shown.
     */
    public void setVisitDetails(final JSONObject jsonObject) {

        try {
            // DARKEN keeps the darker of this grey and each pixel, so bright parts of the photo
            // are dimmed to at most that grey.
            imageView.setColorFilter(Color.parseColor("#A1A1A1"), PorterDuff.Mode.DARKEN);
            try {

                // The photo steps run only when isNullString rejects the attachmentpath value;
                // otherwise the view keeps its layout image.
                if (!DataValidation.isNullString(jsonObject.optJSONArray("visitDetail").optJSONObject(0).optString("attachmentpath"))) {
                    // Files are cached by their attachmentpath name in this folder, so opening the
                    // same visit again reads the local copy instead of downloading.
                    File destinationDir = new File(Environment.getExternalStorageDirectory(),
                            "SalesTrack/GramPhotos/");
                    if (!destinationDir.exists()) {
                        destinationDir.mkdir();
                    }
                    final File file = new File(destinationDir.getAbsoluteFile(), jsonObject.optJSONArray("visitDetail").optJSONObject(0).optString("attachmentpath"));
                    if (!file.exists()) {
                        try {
                            ImageDownload imageDownload = new ImageDownload();
                            // On a cache miss ImageDownload receives both the target file and the
                            // ImageView. Anything it throws is only logged, and the view keeps its
                            // current image.
                            imageDownload.downloadFile(getActivity(), file, imageView, false, "gpimages");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Cache hit: the stored file is decoded through Utility.decodeFile and
                        // shown at once.
                        Bitmap bitmap = Utility.decodeFile(file);
                        imageView.setImageBitmap(bitmap);
                    }
                }
                // The listener rebuilds the path from the JSON on each tap and checks it exists,
                // so a tap while the file is absent does nothing.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File destinationDir = new File(Environment.getExternalStorageDirectory(),
                                "SalesTrack/GramPhotos/");
                        final File file = new File(destinationDir.getAbsoluteFile(), jsonObject.optJSONArray("visitDetail").optJSONObject(0).optString("attachmentpath"));
                        if (file.exists()) {
                            try {
                                // The zoom screen gets the file's full path as a string in the
                                // FILE extra.
                                startActivity(new Intent(getActivity(), ZoomImageActivity.class)
                                        .putExtra("FILE", file.toString()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            } catch (
                    Exception e) {
                e.printStackTrace();
            }
            time.setText(jsonObject.optJSONArray("visitDetail").optJSONObject(0).optString("visitareadate"));
            // optString returns an empty string for a missing key, so an absent field shows blank
            // instead of throwing.
            cntpstn.setText(jsonObject.optJSONArray("visitDetail").optJSONObject(0).optString("gramsevakname"));
            sarpanchName.setText(jsonObject.optJSONArray("visitDetail").optJSONObject(0).optString("sarpanchname"));
            referanceName.setText(jsonObject.optJSONArray("visitDetail").optJSONObject(0).optString("refname"));
            referanceNo.setText(jsonObject.optJSONArray("visitDetail").optJSONObject(0).optString("refmobileno"));
            visittype.setText(jsonObject.optJSONArray("visitDetail").optJSONObject(0).optString("visittype"));
            purpose.setText(jsonObject.optJSONArray("visitDetail").optJSONObject(0).optString("purpose"));
            rating.setText(jsonObject.optJSONArray("visitDetail").optJSONObject(0).optString("rating"));
            // The remark view is filled from nextvisitdate.
            remark.setText(jsonObject.optJSONArray("visitDetail").optJSONObject(0).optString("nextvisitdate"));
            des.setText(jsonObject.optJSONArray("visitDetail").optJSONObject(0).optString("description"));
        } catch (
                Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu_main is shared. If log_out is not found, findItem returns null and the swallowed
        // exception also skips hiding add.
        inflater.inflate(R.menu.menu_main, menu);
        try {
            menu.findItem(R.id.log_out).setVisible(false);
            menu.findItem(R.id.add).setVisible(false);


        } catch (Exception e) {
        }
    }


    /**
     * ACTION_CALL dials straight away, without the dialer's confirmation, and needs CALL_PHONE. A
     * SecurityException or missing handler is caught and logged. Callers reach it through
     * makePhoneCall or the permission result.
     */
    private void makeCall() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // The URI is the displayed number as typed, for example text 9876543210 becomes
            // tel:9876543210.
            callIntent.setData(Uri.parse("tel:" + referanceNo.getText().toString()));
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            }
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the fragment's own requestPermissions, so the answer is delivered to this fragment's
     * onRequestPermissionsResult rather than only the activity's.
     */
    public void makePhoneCall() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission
                .CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // 100 must match the case in onRequestPermissionsResult, or a grant never leads to a
            // call.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);

        } else {
            makeCall();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // grantResults is empty when the request is cancelled, so the length check keeps
                // that case from dialing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makeCall();
                }
                break;
            }
        }
    }


}
