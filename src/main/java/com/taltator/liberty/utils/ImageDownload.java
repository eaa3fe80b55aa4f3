/*
 * Fetches one image from S3 into a local file and puts it into an ImageView once the transfer
 * finishes. Each call builds its own S3 client, pointed at Constants.S3_ENDPOINT, and its own
 * TransferUtility. The listener then decodes the file and shows it, optionally cropped round
 * through Utility. Failures are only printed, so img keeps whatever it showed before.
 */
package com.taltator.liberty.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;

/**
 * Downloads egramimages/<folder>/<file name> from S3 into file, the way the adapters' own
 * downloadAttachment does, and shows it in img when the transfer completes.
 */
public class ImageDownload {
    public void downloadFile(Context context, final File file, final ImageView img, final boolean circle, String folder) {
        ClientConfiguration config = new ClientConfiguration();
        // The socket timeout is 5 × 60 × 1000 = 300 000 ms, which is five minutes.
        config.setSocketTimeout(5 * 60 * 1000);
        AmazonS3 s3 = new AmazonS3Client(new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY", "YOUR_AWS_SECRET_KEY"), config);
        s3.setEndpoint(Constants.S3_ENDPOINT);
        TransferUtility transferUtility = new TransferUtility(s3, context);
        transferUtility.download("egramimages/" + folder, file.getName(), file).setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED is acted on; every other state change leaves the view untouched.
                if (TransferState.COMPLETED == state) {
                    Bitmap bitmap = Utility.decodeFile(file);
                    img.setImageBitmap(circle ? Utility.circleShape(bitmap) : bitmap);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                ex.printStackTrace();
            }
        });
    }
}
