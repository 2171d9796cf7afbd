package com.pelveno.pdfreader.filereader.Listener;

/**
 * The listener that the file list adapters keep for deletions; deletions themselves reach the
 * lists through DBHelper.setOnFileDeleted.
 */
public interface OnFileDeleteListener {
}
