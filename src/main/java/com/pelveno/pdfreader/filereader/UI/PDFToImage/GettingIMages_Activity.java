/*
 * Turns a PDF into page images. onCreate loads the banner and starts SavingImages, which shows a
 * progress dialog that cannot be cancelled. It draws each page in the background, writes it as a
 * PNG into a folder under DCIM and collects the paths in imagePaths. onPostExecute then lists
 * those paths in a three-column grid and reports the count, and a tap or long press opens the
 * image in View_Image_Activity.
 */
package com.pelveno.pdfreader.filereader.UI.PDFToImage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelveno.pdfreader.filereader.Adapter.ImagesAdapter;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.Utils.PageRenderer;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF to images: each page of the PDF at the "path" extra ("name" is its file name) becomes a PNG
 * file in DCIM, named like the split's page images; the images show in a grid, and a tap shows
 * one.
 */
public class GettingIMages_Activity extends AppCompatActivity {
    /**
     * Filled only by the background task and read in onPostExecute, which AsyncTask runs after
     * doInBackground has returned.
     */
    private final List<String> imagePaths = new ArrayList<>();
    private RecyclerView recyclerView;
    private AdView adView;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_images__for_split);
        setTitle(getIntent().getStringExtra("name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        recyclerView = findViewById(R.id.recyclerView);
        // Three vertical columns; in a staggered grid each image keeps its own height.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        new SavingImages().execute(getIntent().getStringExtra("path"), getIntent().getStringExtra("name"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is released along with the screen.
        adView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showImage(String path) {
        startActivity(new Intent(this, View_Image_Activity.class).putExtra("path", path));
    }

    /**
     * Writes DCIM/skytechviewer_images/name-without-".pdf" + page index + ".png" for each page.
     */
    private class SavingImages extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(GettingIMages_Activity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.getting_files);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... pathAndName) {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), getString(R.string.skytechviewer_images));
            // The result of mkdirs is not checked; if the folder cannot be made, writing the first
            // image fails and the task returns false.
            folder.mkdirs();
            // Example: "book.pdf" with three pages gives book0.png, book1.png and book2.png, since
            // index starts at 0; a second run on the same file overwrites them.
            String baseName = pathAndName[1].replace(".pdf", "");
            try {
                PageRenderer.render(pathAndName[0], 0, (index, page) -> {
                    File image = new File(folder, baseName + index + ".png");
                    try (FileOutputStream out = new FileOutputStream(image)) {
                        // PNG is lossless and ignores the quality argument, so 100 only fills the
                        // parameter.
                        page.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    imagePaths.add(image.getPath());
                });
                // If a page fails partway, the images already written stay in DCIM but no grid is
                // shown.
                return true;
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            progressDialog.dismiss();
            // The same cannot_open_pdf message appears whether drawing or writing failed.
            if (!saved) {
                StringUtils.getInstance().showSnackbar(GettingIMages_Activity.this, R.string.cannot_open_pdf);
                return;
            }
            ImagesAdapter adapter = new ImagesAdapter(GettingIMages_Activity.this, imagePaths);
            // Click and long click both open the same viewer.
            adapter.setOnClickListener(new ImagesAdapter.OnClickListener() {
                @Override
                public void onItemClick(View view, String path, int position) {
                    showImage(path);
                }

                @Override
                public void onItemLongClick(View view, String path, int position) {
                    showImage(path);
                }
            });
            recyclerView.setAdapter(adapter);
            // The toast gives the image count and the folder as a path under DCIM.
            Toast.makeText(GettingIMages_Activity.this, getString(R.string.images_saved, imagePaths.size(),
                    Environment.DIRECTORY_DCIM + "/" + getString(R.string.skytechviewer_images)), Toast.LENGTH_LONG).show();
        }
    }
}
