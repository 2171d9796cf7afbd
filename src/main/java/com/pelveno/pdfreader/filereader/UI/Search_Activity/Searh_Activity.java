/*
 * Filters the shared scan by name. Every call to showFiles, whether from the base class or from a
 * change to the search text, keeps only the files whose names contain query, ignoring case, and
 * passes them on to build a new adapter. pdfFiles itself is never narrowed, so clearing the text
 * brings every file back.
 */
package com.pelveno.pdfreader.filereader.UI.Search_Activity;

import android.view.Menu;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.PdfListActivity;
import com.pelveno.pdfreader.filereader.Utils.BannerAds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All PDFs: every PDF on storage in Search_Adapter, narrowed to the names that hold what is typed
 * in the action bar's search field. A tap opens the tools dialog.
 */
public class Searh_Activity extends PdfListActivity {
    /**
     * An empty query matches every name, so the full list shows before anything is typed.
     */
    private String query = "";

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<File> files) {
        return new Search_Adapter(this, layoutManager, BannerAds.addAndLoad(this, new ArrayList<>(files)));
    }

    @Override
    protected void showFiles(List<File> files) {
        List<File> matching = new ArrayList<>();
        for (File file : files) {
            // Locale.ROOT keeps the case folding the same whatever the device language is: with
            // "REP" typed, "Report.pdf" matches because "report.pdf" contains "rep".
            if (file.getName().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                matching.add(file);
            }
        }
        super.showFiles(matching);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.item_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                return onQueryTextChange(text);
            }

            @Override
            public boolean onQueryTextChange(String text) {
                query = text;
                showFiles(pdfFiles);
                return true;
            }
        });
        return true;
    }
}
