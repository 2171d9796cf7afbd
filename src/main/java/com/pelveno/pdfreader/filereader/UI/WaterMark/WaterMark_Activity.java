/*
 * Builds the watermark list on PdfListActivity's scan, with a tap action for each file that checks
 * for a password before opening WatermarkUtils' text dialog.
 */
package com.pelveno.pdfreader.filereader.UI.WaterMark;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.pdfreader.filereader.UI.Duplicate_Pages.PDFUtils;
import com.pelveno.pdfreader.filereader.UI.PdfListActivity;
import com.pelveno.pdfreader.filereader.Utils.BannerAds;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Watermark: the PDFs on storage in WaterMark_Adapter; a tap watermarks the file as the search
 * dialog's "Add WaterMark" does.
 */
public class WaterMark_Activity extends PdfListActivity {

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<File> files) {
        return new WaterMark_Adapter(this, layoutManager, BannerAds.addAndLoad(this, new ArrayList<>(files)), file -> {
            // An encrypted file gets only a message, so the watermark dialog opens only for files
            // that PDFUtils reports as not encrypted.
            if (new PDFUtils(this).isPDFEncrypted(file.getAbsolutePath())) {
                StringUtils.getInstance().showSnackbar(this, "PDF is password protected");
            } else {
                new WatermarkUtils(this).setWatermark(file.getPath());
            }
        });
    }
}
