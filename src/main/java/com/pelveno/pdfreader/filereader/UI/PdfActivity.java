package com.pelveno.pdfreader.filereader.UI;

import android.content.Context;
import android.database.Cursor;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.Utils.PageRenderer;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The PDF viewer: shows every page of the file at the "path" extra, drawn by Android's
 * PdfRenderer as it scrolls into view, under the title in "name". Its helpers for picked Uris also
 * work on an instance that was never started.
 */
public class PdfActivity extends AppCompatActivity {
    /**
     * Set when a list opens a file or another screen, so that the list reloads when the user comes
     * back.
     */
    public static boolean onback;

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        setTitle(getIntent().getStringExtra("name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView pages = findViewById(R.id.recyclerView);
        pages.setLayoutManager(new LinearLayoutManager(this));
        try {
            descriptor = ParcelFileDescriptor.open(new File(getIntent().getStringExtra("path")), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pages.setAdapter(new PageAdapter());
        } catch (IOException | RuntimeException e) {
            StringUtils.getInstance().showSnackbar(this, R.string.cannot_open_pdf);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException e) {
            Log.e("PdfActivity", "closing the PDF failed", e);
        }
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
     * One page a row, drawn as wide as the list.
     */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return renderer.getPageCount();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView page = new ImageView(parent.getContext());
            page.setAdjustViewBounds(true);
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int width = getResources().getDisplayMetrics().widthPixels;
            try (PdfRenderer.Page page = renderer.openPage(position)) {
                ((ImageView) holder.itemView).setImageBitmap(PageRenderer.draw(page, width));
            }
        }
    }

    /**
     * The file name in the Uri's last path segment, after its last '/' (a document Uri's segment
     * may hold a folder path).
     */
    public static String getFileName(Uri uri) {
        String segment = uri.getLastPathSegment();
        return segment == null ? null : segment.substring(segment.lastIndexOf('/') + 1);
    }

    /**
     * Copies what the Uri holds into the file, through a temporary file beside it, so that a Uri
     * naming that same file is read whole before the file is replaced.
     */
    public static void copy(Context context, Uri uri, File file) {
        File part = new File(file.getPath() + ".part");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            Log.e("PdfActivity", "copy failed: " + uri, e);
            part.delete();
            return;
        }
        part.renameTo(file);
    }

    /**
     * Copies a picked file into the storage root under its own name and returns that copy's path;
     * null when the Uri gives no name.
     */
    public String getFilePathFromURI(Context context, Uri uri) {
        String fileName = getFileNamee(uri, context);
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        File copyFile = new File(Environment.getExternalStorageDirectory(), fileName);
        copy(context, uri, copyFile);
        return copyFile.getAbsolutePath();
    }

    /**
     * The name that the Uri's provider gives (its display name), else the name in its path.
     */
    public String getFileNamee(Uri uri, Context context) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        }
        return getFileName(uri);
    }
}
