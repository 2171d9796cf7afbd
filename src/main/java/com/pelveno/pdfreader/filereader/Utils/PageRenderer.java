package com.pelveno.pdfreader.filereader.Utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Draws the pages of a PDF with Android's PdfRenderer, one after another, each on a white ground.
 */
public class PageRenderer {

    public interface OnPageRendered {
        void onPage(int index, Bitmap page) throws IOException;
    }

    /**
     * Hands each page of the PDF at path to the callback, drawn width pixels wide (0: at its size
     * in points).
     */
    public static void render(String path, int width, OnPageRendered callback) throws IOException {
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    callback.onPage(i, draw(page, width == 0 ? page.getWidth() : width));
                }
            }
        }
    }

    /**
     * The page drawn width pixels wide, its height in proportion.
     */
    public static Bitmap draw(PdfRenderer.Page page, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        return bitmap;
    }
}
