/*
 * Turns a watermark text into a stamped copy. setWatermark only opens an input dialog, and its
 * callback runs writeWatermark on the main thread, which reads the source with iText, draws the
 * text over each page and reports the outcome in a snackbar.
 */
package com.pelveno.pdfreader.filereader.UI.WaterMark;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks for a watermark text and writes a copy of the PDF with that text across every page, into
 * the default output folder as name_watermarked.pdf.
 */
public class WatermarkUtils {
    private final Activity mActivity;

    public WatermarkUtils(Activity activity) {
        mActivity = activity;
    }

    public void setWatermark(String path) {
        new MaterialDialog.Builder(mActivity)
                .title(R.string.add_watermark)
                .content(R.string.enter_watermark_text)
                .input(null, null, false, (dialog, input) -> writeWatermark(path, input.toString()))
                .show();
    }

    private void writeWatermark(String path, String text) {
        String output = StringUtils.getInstance().getDefaultStorageLocation()
                + new File(path).getName().replace(".pdf", "_watermarked.pdf");
        try {
            PdfReader reader = new PdfReader(path);
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(output));
            Font font = new Font(Font.FontFamily.HELVETICA, 48, Font.BOLD, BaseColor.GRAY);
            PdfGState translucent = new PdfGState();
            translucent.setFillOpacity(0.4f);
            // iText numbers pages from 1, so the loop runs from 1 to n inclusive.
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                // The rotated size centres the text on the page as it is seen; on an A4 page of
                // 595 x 842 points that centre is (297.5, 421).
                Rectangle page = reader.getPageSizeWithRotation(i);
                PdfContentByte over = stamper.getOverContent(i);
                // saveState and restoreState keep the 40% opacity from reaching anything drawn
                // later in that page's over-content.
                over.saveState();
                over.setGState(translucent);
                ColumnText.showTextAligned(over, Element.ALIGN_CENTER, new Phrase(text, font),
                        (page.getLeft() + page.getRight()) / 2, (page.getBottom() + page.getTop()) / 2, 45);
                over.restoreState();
            }
            stamper.close();
            reader.close();
            StringUtils.getInstance().showSnackbar(mActivity, mActivity.getString(R.string.pdf_saved, output));
        } catch (IOException | DocumentException e) {
            // A failed write can leave a partial file, which is removed so that no broken copy
            // remains.
            new File(output).delete();
            StringUtils.getInstance().showSnackbar(mActivity, R.string.cannot_write_pdf);
        }
    }
}
