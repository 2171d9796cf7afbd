package com.pelveno.pdfreader.filereader.UI.Psswrd_Protection;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Told when PDFUtils.reorderPdfPages starts, and then either given the page images or told that
 * they could not be made.
 */
public interface OnPdfReorderedInterface {
    void onPdfReorderStarted();

    void onPdfReorderCompleted(List<Bitmap> bitmaps);

    void onPdfReorderFailed();
}
