/*
 * Lists visit reports from a JSON array as cards and opens a report's detail screen on tap. Each
 * card shows the company, visit date, visit type and description. Whether the last line shows the
 * salesman or the next visit date depends on the "isadmin" flag in the stored USERDATA JSON. A tap
 * builds a ReportDetailFragment carrying the report's visitarea_id and swaps it into the Home
 * activity's frame. downloadAttachment and ImageLoadTask fetch an image from S3 into a local file
 * and show it in a given ImageView.
 */
package com.taltator.liberty.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.taltator.liberty.R;
import com.taltator.liberty.activity.Home;
import com.taltator.liberty.fragment.ReportDetailFragment;
import com.taltator.liberty.utils.Constants;
import com.taltator.liberty.utils.SharedPref;
import com.taltator.liberty.utils.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterReportList extends RecyclerView.Adapter<AdapterReportList.ViewHolder> {
    Context context;
    JSONArray jsonArray;
    SharedPref sp;

    /**
     * Takes an Activity because the click handler casts context back to Activity for the
     * transition animation. SharedPref is set up with that context here, before binding reads
     * USERDATA through it.
     */
    public AdapterReportList(Activity activity, JSONArray jsonArray) {
        context = activity;
        this.jsonArray = jsonArray;
        sp = new SharedPref(context);
        System.out.println("menu" + jsonArray);
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_list_card, parent, false);
        ViewHolder vh = new ViewHolder(v);
        v.setTag(vh);
        return vh;
    }

    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // Holders are not recycled, so each keeps the click listener and role-specific styling set
        // for its own report.
        holder.setIsRecyclable(false);
        try {
            holder.name.setText(jsonObject.optString("company"));
            holder.time.setText(jsonObject.optString("visitareadate"));
            holder.visittype.setText(jsonObject.optString("visittype"));
            holder.des.setText(jsonObject.optString("description").trim());
            // Parsed on every bind. If USERDATA is missing or is not JSON, the exception is caught
            // and printed, and the four fields set above stay filled.
            String str = SharedPref.readString("USERDATA");
            // Admins see the salesman's name upper-cased and greyed, with the next-visit label
            // hidden. Other users see the next visit date with its label shown.
            if (new JSONObject(str).optBoolean("isadmin")) {
                holder.nvd_date_salesman.setText(jsonObject.optString("salesman").trim().toUpperCase());
                holder.nvd.setVisibility(View.GONE);
                holder.nvd_date_salesman.setTextColor(Color.parseColor("#9d9d9d"));
            } else {
                holder.nvd_date_salesman.setText(jsonObject.optString("nextvisitdate").trim());
                holder.nvd.setVisibility(View.VISIBLE);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ReportDetailFragment reportDetailFragment = new ReportDetailFragment();
                    // Published through the static Home field before the transaction runs, so code
                    // that holds Home can reach this instance.
                    Home.reportDetailFragment = reportDetailFragment;
                    Bundle arg = new Bundle();
                    // The detail screen receives the report id under "ID" and a fixed title under
                    // "TITLE".
                    arg.putString("ID", jsonObject.optString("visitarea_id"));
                    arg.putString("TITLE", "Report details");
                    reportDetailFragment.setArguments(arg);
                    FragmentTransaction fragmentTransaction = Home.getInstance().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    // Replaces whatever is in the Home frame and adds the change to the back
                    // stack, so Back returns to this list.
                    fragmentTransaction.replace(R.id.frame, reportDetailFragment, "ReportDetailFragment").addToBackStack("ReportDetailFragment");
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // has saved its state. The cost is that this change is lost if that saved
                    // state is later restored.
                    fragmentTransaction.commitAllowingStateLoss();
                    ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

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
            name = (TextView) convertView.findViewById(R.id.name);
            time = (TextView) convertView.findViewById(R.id.time);
            visittype = (TextView) convertView.findViewById(R.id.visit_type);
            des = (TextView) convertView.findViewById(R.id.des);
            nvd_date_salesman = (TextView) convertView.findViewById(R.id.name_date);
            nvd = (TextView) convertView.findViewById(R.id.nvd);
            gramImg = (ImageView) convertView.findViewById(R.id.gramImg);
            card = (CardView) convertView.findViewById(R.id.menu_card);
        }

        TextView name, time, des, visittype, nvd, nvd_date_salesman;
        ImageView gramImg;
        CardView card;
    }

    /**
     * Downloads the S3 object whose key is the file's name, from the gpimages path, into that same
     * file, and shows it once the transfer completes.
     */
    private void downloadAttachment(final File url, final ImageView img) {

        ClientConfiguration config = new ClientConfiguration();
        // 5 * 60 * 1000 = 300000 ms, a five-minute socket timeout.
        config.setSocketTimeout(5 * 60 * 1000);
        System.out.println("S3 IMAGE NAME : " + url.getName());
        AWSCredentials credentialsProvider = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY", "YOUR_AWS_SECRET_KEY");
        AmazonS3 s3 = new AmazonS3Client(credentialsProvider, config);
        s3.setEndpoint(Constants.S3_ENDPOINT);
        // TransferUtility performs the download itself and reports to the listener, so this method
        // returns right after starting it.
        TransferUtility transferUtility = new TransferUtility(s3, context);
        TransferObserver tf = transferUtility.download("egramimages/gpimages", url.getName(), url);
        tf.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the completed state is acted on. Other states are ignored here, and errors
                // go only to onError.
                if (TransferState.COMPLETED == state) {
                    Bitmap bitmap = Utility.decodeFile(url);
                    img.setImageBitmap(bitmap);
                    try {
                        // Redraws the whole list after the image is set; any exception from the
                        // redraw is caught and ignored.
                        notifyDataSetChanged();
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent,
                                          long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                ex.printStackTrace();
            }

        });
    }

    /**
     * Calls downloadAttachment off the main thread. Because that call only starts the transfer,
     * doInBackground finishes before the image arrives.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        private static final String TAG = "ImageLoadTask";
        File url;
        private String name;
        ImageView img;

        public ImageLoadTask(File url, ImageView img) {
            this.url = url;
            this.img = img;
        }

        @Override
        protected Void doInBackground(Void... urls) {
            downloadAttachment(url, img);
            return null;
        }


    }

}
