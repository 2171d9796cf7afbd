/*
 * Holds the list logic that the tool screens share. onCreate starts a background scan of three
 * folders into pdfFiles, and when the scan ends the main thread passes the list through showFiles
 * to the subclass's createAdapter. A deletion callback from DBHelper drops files that no longer
 * exist and rebuilds the adapter the same way. Subclasses can override showFiles to filter, since
 * both paths pass through it.
 */
package com.pelveno.pdfreader.filereader.UI;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.Listener.OnDatabaseChangedListener;
import com.pelveno.pdfreader.filereader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tool screen that lists every PDF under DrawerActivity's folders (storage, the default output
 * folder, Downloads), found off the main thread, in the adapter that the subclass makes. A file
 * deleted through a row's menu leaves the list (DBHelper.setOnFileDeleted).
 */
public abstract class PdfListActivity extends AppCompatActivity implements OnDatabaseChangedListener {
    /**
     * Filled on the background thread during the scan and read on the main thread only after
     * onPostExecute; findPdfs keeps duplicate names out of it.
     */
    protected final ArrayList<File> pdfFiles = new ArrayList<>();
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The adapter that shows these files.
     */
    protected abstract RecyclerView.Adapter<?> createAdapter(List<File> files);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DBHelper.setOnFileDeleted(this);
        // The scan walks whole folder trees, so it runs off the main thread, and the list is shown
        // only after it ends.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Folders are scanned in this order, so when two folders hold files of the same
                // name, the one found first is the one listed.
                for (File dir : new File[]{DrawerActivity.dir, DrawerActivity.dirDefault, DrawerActivity.dirDownloads}) {
                    findPdfs(dir, pdfFiles);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                showFiles(pdfFiles);
            }
        }.execute();
    }

    protected void showFiles(List<File> files) {
        recyclerView.setAdapter(createAdapter(files));
    }

    @Override
    public void OnFileDeleted(int deletedPosition) {
        for (Iterator<File> files = pdfFiles.iterator(); files.hasNext(); ) {
            if (!files.next().exists()) {
                files.remove();
            }
        }
        showFiles(pdfFiles);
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
     * Adds to files each .pdf under dir whose name is not listed yet, as the tool screens' own
     * scans do.
     */
    public static void findPdfs(File dir, List<File> files) {
        File[] listFile = dir.listFiles();
        // listFiles gives null for an unreadable folder or for a path that is not a folder, which
        // ends that branch.
        if (listFile == null) {
            return;
        }
        for (File file : listFile) {
            if (file.isDirectory()) {
                findPdfs(file, files);
            } else if (file.getName().endsWith(".pdf") && !containsName(files, file.getName())) {
                files.add(file);
            }
        }
    }

    private static boolean containsName(List<File> files, String name) {
        for (File file : files) {
            if (file.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
