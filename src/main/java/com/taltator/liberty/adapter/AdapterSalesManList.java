/*
 * Lists salesmen from a JSON array as cards showing name, mobile number, shift status, email and a
 * round profile picture. Pictures are cached as files under SalesTrack/UserPic on external
 * storage, each named after its entry's "profilepic" value. A cached file is decoded directly.
 * Otherwise ImageLoadTask fetches the picture from S3 into that path, and downloadAttachment shows
 * it when the transfer completes, so later binds find the file and skip the download.
 */
package com.taltator.liberty.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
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
import com.taltator.liberty.utils.Constants;
import com.taltator.liberty.utils.DataValidation;
import com.taltator.liberty.utils.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterSalesManList extends RecyclerView.Adapter<AdapterSalesManList.ViewHolder> {
    Context context;
    JSONArray jsonArray;

    public AdapterSalesManList(Activity activity, JSONArray jsonArray) {
        context = activity;
        this.jsonArray = jsonArray;

        System.out.println("menu" + jsonArray);
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.salesman_list_card, parent, false);
        ViewHolder vh = new ViewHolder(v);
        v.setTag(vh);
        return vh;
    }

    public void onBindViewHolder(final ViewHolder holder, int position) {
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        holder.setIsRecyclable(false);
        try {
            // A picture is loaded only when DataValidation.isNullString is false for the
            // profilepic value.
            if (!DataValidation.isNullString(jsonObject.optString("profilepic"))) {
                File dir = new File(Environment.getExternalStorageDirectory(), "SalesTrack/UserPic/");
                if (!dir.exists()) {
                    // mkdir creates only UserPic; its parent SalesTrack must already exist for
                    // this to succeed.
                    dir.mkdir();
                }
                // The local file name equals the profilepic value, which downloadAttachment also
                // uses as the S3 key. A finished download therefore becomes the cache hit for the
                // next bind.
                File url = new File(dir.getAbsoluteFile(), jsonObject.optString("profilepic"));
                if (!url.exists()) {
                    try {
                        // Starts the download in the background. This bind sets no picture; the
                        // transfer listener sets it later.
                        new ImageLoadTask(url, holder.profilePic).execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Bitmap bitmap = Utility.decodeFile(url);
                    // circleShape turns the decoded bitmap into a round avatar; the download path
                    // applies the same shape, so cached and fresh pictures look alike.
                    holder.profilePic.setImageBitmap(Utility.circleShape(bitmap));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A separate try, so the text fields are still filled when the picture step fails.
        try {
            holder.salesman.setText(jsonObject.optString("name"));
            // Mobile and email get their labels in code and email is trimmed; name and status are
            // shown as received.
            holder.mobile.setText("Mobile No : " + jsonObject.optString("mobileno"));
            holder.status.setText(jsonObject.optString("shiftstatus"));
            holder.email.setText("Email Id : " + jsonObject.optString("emailid").trim());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
            salesman = (TextView) convertView.findViewById(R.id.salesman);
            mobile = (TextView) convertView.findViewById(R.id.mobile);
            status = (TextView) convertView.findViewById(R.id.status);
            email = (TextView) convertView.findViewById(R.id.email);
            profilePic = (ImageView) convertView.findViewById(R.id.profilePic);
            card = (CardView) convertView.findViewById(R.id.menu_card);
        }

        TextView salesman, mobile, email, status;
        ImageView profilePic;

        CardView card;
    }

    private void downloadAttachment(final File url, final ImageView img) {

        ClientConfiguration config = new ClientConfiguration();
        // Same five-minute (300000 ms) socket timeout as the report list download.
        config.setSocketTimeout(5 * 60 * 1000);
        System.out.println("S3 IMAGE salesman : " + url.getName());
        AWSCredentials credentialsProvider = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY", "YOUR_AWS_SECRET_KEY");
        AmazonS3 s3 = new AmazonS3Client(credentialsProvider, config);
        s3.setEndpoint(Constants.S3_ENDPOINT);
        TransferUtility transferUtility = new TransferUtility(s3, context);
        // Fetches from the profilepics path with the file's own name as the key, writing straight
        // into the cache file that onBindViewHolder checks.
        TransferObserver tf = transferUtility.download("egramimages/profilepics", url.getName(), url);
        tf.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // On completion the image goes into the ImageView captured when the task was
                // created, and then the whole list is redrawn.
                if (TransferState.COMPLETED == state) {
                    Bitmap bitmap = Utility.decodeFile(url);
                    img.setImageBitmap(Utility.circleShape(bitmap));
                    try {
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
     * Runs downloadAttachment on a background thread. That call returns once the transfer has
     * started, and the transfer listener shows the image later.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        private static final String TAG = "ImageLoadTask";
        File url;
        private String salesman;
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
