package com.pelveno.pdfreader.filereader.UI.PDFToImage;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * Small view helpers of the image screens.
 */
public class Tools {

    /**
     * Shows the image file at path in the view, as it is stored.
     */
    public static void displayImageOriginal(Context ctx, ImageView img, String path) {
        img.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    public static void setSystemBarColor(Activity act, int color) {
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        act.getWindow().setStatusBarColor(ContextCompat.getColor(act, color));
    }
}
