/*
 * Opens one image file full screen, titled by its file name, with an up button that closes the
 * screen.
 */
package com.pelveno.pdfreader.filereader.UI.PDFToImage;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.pelveno.pdfreader.filereader.R;

import java.io.File;

/**
 * Shows the image file at the "path" extra.
 */
public class View_Image_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        // A missing extra makes path null, and new File(path) then throws, so the starting screen
        // must always set "path".
        String path = getIntent().getStringExtra("path");
        setTitle(new File(path).getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.displayImageOriginal(this, findViewById(R.id.image), path);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
