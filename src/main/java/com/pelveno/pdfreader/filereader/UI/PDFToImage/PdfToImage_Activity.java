/*
 * Plugs PdfToImageAdapter into PdfListActivity's scan, which calls createAdapter when the scan
 * ends and again after each deletion.
 */
package com.pelveno.pdfreader.filereader.UI.PDFToImage;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.pdfreader.filereader.Adapter.PdfToImageAdapter;
import com.pelveno.pdfreader.filereader.UI.PdfListActivity;
import com.pelveno.pdfreader.filereader.Utils.BannerAds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF to images: the PDFs on storage in PdfToImageAdapter, whose tap opens GettingIMages_Activity.
 */
public class PdfToImage_Activity extends PdfListActivity {

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<File> files) {
        // The list is copied before BannerAds.addAndLoad gets it, so that call leaves pdfFiles as
        // it was.
        return new PdfToImageAdapter(this, layoutManager, BannerAds.addAndLoad(this, new ArrayList<>(files)));
    }
}
