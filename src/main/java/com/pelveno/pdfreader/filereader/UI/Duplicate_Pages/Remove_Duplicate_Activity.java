/*
 * Finds pages that draw to exactly the same pixels as an earlier page and writes a copy of the PDF
 * without them. onCreate fixes the output path and starts RemovingDuplicates; in the background
 * each page is drawn, keyed by its size and pixel hash, and checked against all earlier keys. The
 * numbers of the first page of each look go as a list to PDFUtils.reorderRemovePDF, and the
 * returned count picks the status text and whether the view button appears.
 */
package com.pelveno.pdfreader.filereader.UI.Duplicate_Pages;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;
import com.pelveno.pdfreader.filereader.Utils.PageRenderer;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Removes from the PDF at the "path" extra ("name" is its file name) each page that looks exactly
 * like an earlier page: writes the other pages into name_unique.pdf in the default output folder
 * and offers to view it. A file without such pages is left alone.
 */
public class Remove_Duplicate_Activity extends AppCompatActivity {
    private TextView statusView;
    private View viewButton;
    private File outputFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_duplicate);
        String path = getIntent().getStringExtra("path");
        String name = getIntent().getStringExtra("name");
        setTitle(name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.filename)).setText(name);
        statusView = findViewById(R.id.tv_content);
        viewButton = findViewById(R.id.view_pdf);
        // The handler reads outputFile only when tapped, and the button shows only after a
        // successful write, by which time outputFile has been set two lines below.
        viewButton.setOnClickListener(v -> startActivity(new Intent(this, PdfActivity.class)
                .putExtra("name", outputFile.getName()).putExtra("path", outputFile.getAbsolutePath())));
        // Example: name "report.pdf" gives "report_unique.pdf", appended to the default storage
        // location string.
        outputFile = new File(StringUtils.getInstance().getDefaultStorageLocation() + name.replace(".pdf", "_unique.pdf"));
        new RemovingDuplicates().execute(path);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the pages whose drawing (at their size in points) differs from every page kept before
     * them; the result is the count of pages removed, or -1 when the file could not be read or
     * written.
     */
    private class RemovingDuplicates extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... path) {
            List<String> seen = new ArrayList<>();
            StringBuilder kept = new StringBuilder();
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // Each page's key is its width and height plus the SHA-256 of its pixels written
                // as 4-byte big-endian ints; digest() resets the digest, so one instance serves
                // every page.
                PageRenderer.render(path[0], 0, (index, page) -> {
                    int[] pixels = new int[page.getWidth() * page.getHeight()];
                    page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
                    ByteBuffer bytes = ByteBuffer.allocate(pixels.length * 4);
                    bytes.asIntBuffer().put(pixels);
                    String look = page.getWidth() + "x" + page.getHeight() + ":" + new BigInteger(1, digest.digest(bytes.array()));
                    // Every key is added to seen, repeats too, so seen.size() ends as the page
                    // count. Example: pages A, B, A, C give kept "1,2,4" (index is 0-based, hence
                    // the +1) and seen of size 4.
                    if (!seen.contains(look)) {
                        kept.append(kept.length() == 0 ? "" : ",").append(index + 1);
                    }
                    seen.add(look);
                });
            } catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
                return -1;
            }
            // For that example removed is 4 - 3 = 1; the output is written only when something is
            // removed, so a file with no repeats produces no new file.
            int removed = seen.size() - kept.toString().split(",").length;
            if (removed > 0 && !new PDFUtils(Remove_Duplicate_Activity.this).reorderRemovePDF(path[0], outputFile.getPath(), kept.toString())) {
                return -1;
            }
            return removed;
        }

        @Override
        protected void onPostExecute(Integer removed) {
            // -1 marks a read or write failure, 0 leaves the view button hidden, and a positive
            // count names the new file and shows the button.
            if (removed < 0) {
                statusView.setText(R.string.cannot_write_pdf);
            } else if (removed == 0) {
                statusView.setText(R.string.no_duplicate_pages);
            } else {
                statusView.setText(getString(R.string.duplicates_removed, removed, outputFile.getName()));
                viewButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
