/*
 * Decodes the image file whose path arrives in the "FILE" extra and shows it in a single
 * ImageView; there is no other state or interaction.
 */
package com.taltator.liberty.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.taltator.liberty.R;
import com.taltator.liberty.utils.Utility;

import java.io.File;

/**
 * Shows the image file named by the extra "FILE", filling the screen.
 */
public class ZoomImageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_image);
        ImageView image = findViewById(R.id.image);
        // Decoding runs on the main thread during creation.
        image.setImageBitmap(Utility.decodeFile(new File(getIntent().getStringExtra("FILE"))));
    }
}
