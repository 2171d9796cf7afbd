/*
 * Extends the shared PDF list screen with a merge button. The button reads the paths checked in
 * MergerAdapter, needs at least two, and asks for a file name in a dialog. It then copies every
 * page of each checked file, in list order, into a new PDF in the default output folder and opens
 * that file in PdfActivity.
 */
package com.pelveno.pdfreader.filereader.UI.Merge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.pelveno.pdfreader.filereader.Adapter.MergerAdapter;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;
import com.pelveno.pdfreader.filereader.UI.PdfListActivity;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Merge: the PDFs on storage with check boxes (MergerAdapter); the merge button joins the checked
 * files, in the order they were checked, into one new PDF under the name the user gives, and opens
 * it.
 */
public class Merge_PDF_Act extends PdfListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mergeButton = findViewById(R.id.merge);
        mergeButton.setVisibility(View.VISIBLE);
        mergeButton.setOnClickListener(v -> askName());
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<File> files) {
        // The adapter gets its own copy of the file list.
        return new MergerAdapter(this, new ArrayList<>(files));
    }

    private void askName() {
        // The checked paths are shared through a static field of MergerAdapter's view holder; a
        // null list and a list with one path both stop here with a snackbar.
        List<String> checked = MergerAdapter.OriginalViewHolder.checkCount;
        if (checked == null || checked.size() < 2) {
            StringUtils.getInstance().showSnackbar(this, R.string.select_two_pdfs);
            return;
        }
        // Copied before the dialog opens, so checks changed while the dialog is up do not change
        // what is merged.
        List<String> paths = new ArrayList<>(checked);
        // With allowEmptyInput false the dialog does not accept an empty name; the text typed
        // becomes the file name, with pdf_ext appended.
        new MaterialDialog.Builder(this)
                .title(R.string.creating_pdf)
                .content(R.string.enter_file_name)
                .input(getString(R.string.example), null, false, (dialog, input) -> merge(paths, input.toString()))
                .show();
    }

    private void merge(List<String> paths, String name) {
        File merged = new File(StringUtils.getInstance().getDefaultStorageLocation() + name + getString(R.string.pdf_ext));
        try {
            Document document = new Document();
            PdfCopy copy = new PdfCopy(document, new FileOutputStream(merged));
            document.open();
            for (String path : paths) {
                PdfReader reader = new PdfReader(path);
                // PdfCopy takes all of a reader's pages at once, so each reader can be closed
                // right after it is added.
                copy.addDocument(reader);
                reader.close();
            }
            document.close();
        } catch (IOException | DocumentException e) {
            // On any failure the partly written file is deleted and the viewer is not opened.
            merged.delete();
            StringUtils.getInstance().showSnackbar(this, R.string.cannot_write_pdf);
            return;
        }
        startActivity(new Intent(this, PdfActivity.class).putExtra("name", merged.getName()).putExtra("path", merged.getAbsolutePath()));
    }
}
