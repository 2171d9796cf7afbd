package com.pelveno.pdfreader.filereader.Utils;

import android.app.Activity;
import android.os.Environment;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

/**
 * Messages to the user and the app's default output folder.
 */
public class StringUtils {
    private static final StringUtils INSTANCE = new StringUtils();

    public static StringUtils getInstance() {
        return INSTANCE;
    }

    public void showSnackbar(Activity activity, int resId) {
        showSnackbar(activity, activity.getString(resId));
    }

    /**
     * Safe from any thread: the tools also report from their background work.
     */
    public void showSnackbar(Activity activity, String message) {
        activity.runOnUiThread(() -> Snackbar.make(activity.findViewById(android.R.id.content),
                message, Snackbar.LENGTH_LONG).show());
    }

    /**
     * A snackbar with an OK action that closes it; the caller shows it.
     */
    public Snackbar getSnackbarwithAction(Activity activity, int resId) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), resId, Snackbar.LENGTH_LONG);
        return snackbar.setAction(android.R.string.ok, v -> snackbar.dismiss());
    }

    public boolean isEmpty(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * Download/DocSuiteFiles on storage, made if missing, ending with a separator so that a file
     * name can be joined straight on.
     */
    public String getDefaultStorageLocation() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "DocSuiteFiles");
        folder.mkdirs();
        return folder.getPath() + File.separator;
    }
}
