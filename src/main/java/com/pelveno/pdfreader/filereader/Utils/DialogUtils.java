package com.pelveno.pdfreader.filereader.Utils;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelveno.pdfreader.filereader.R;

/**
 * Dialogs that several screens ask for.
 */
public class DialogUtils {
    private static final DialogUtils INSTANCE = new DialogUtils();

    public static DialogUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Asks whether to replace a file of the same name; the caller adds what each answer does.
     */
    public MaterialDialog.Builder createOverwriteDialog(Activity activity) {
        return new MaterialDialog.Builder(activity)
                .title(R.string.warning)
                .content(R.string.overwrite_message)
                .positiveText(R.string.overwrite)
                .negativeText(android.R.string.cancel);
    }
}
