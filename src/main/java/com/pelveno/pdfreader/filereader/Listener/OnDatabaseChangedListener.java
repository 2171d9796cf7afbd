package com.pelveno.pdfreader.filereader.Listener;

/**
 * Told by DBHelper when a bookmark or recent entry changes or a listed file is deleted. DBHelper
 * keeps one listener per event; a listener that cares for some events leaves the others as they
 * are.
 */
public interface OnDatabaseChangedListener {
    default void onBookmarkAdded(int addedPosition) {
    }

    default void onRecentAdded(int addedPosition) {
    }

    default void bookmarkDeleted(String name, int deletedPosition) {
    }

    default void OnFileDeleted(int deletedPosition) {
    }

    default void onRecentDeleted(int deletedPosition) {
    }
}
