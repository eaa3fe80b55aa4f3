/*
 * Static helpers that create the photo folder on external storage, load an image file into a
 * bitmap and cut a round picture from a bitmap.
 */
package com.taltator.liberty.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Environment;

import java.io.File;

public class Utility {
    /**
     * Makes SalesTrack/ on external storage, where the photo folders are kept.
     */
    public static void Create_MY_ATTACHMENT_DIR() {
        File dir = new File(Environment.getExternalStorageDirectory(), "SalesTrack");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static Bitmap decodeFile(File file) {
        // BitmapFactory returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Crops the bitmap to the largest circle centred in it.
     */
    public static Bitmap circleShape(Bitmap bitmap) {
        // The output is a square as large as the shorter side. The shader has no matrix, so the
        // bitmap is drawn from its top-left: a 40×60 bitmap gives a 40×40 disc of radius 20 over
        // its top 40×40 area.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
