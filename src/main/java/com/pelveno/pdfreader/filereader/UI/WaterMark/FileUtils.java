package com.pelveno.pdfreader.filereader.UI.WaterMark;

import android.app.Activity;

import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;

/**
 * File checks of the tool screens.
 */
public class FileUtils {

    public FileUtils(Activity activity) {
    }

    /**
     * Whether a file of that name is in the default output folder.
     */
    public boolean isFileExist(String name) {
        return new File(StringUtils.getInstance().getDefaultStorageLocation() + name).exists();
    }
}
