/*
 * Callback that receives the file of a tapped row, after the recent-list update.
 */
package com.pelveno.pdfreader.filereader.UI.WaterMark;

import java.io.File;

public interface onClick {
    void onItemClick(File file);
}
