/*
 * Carries out the delete, bookmark and share choices from a row's popup, using the file, position
 * and adapter that the WaterMarkMenuListener captured. Delete removes the file from disk and then
 * its database record, keyed by position. Bookmark scans the bookmark table by name, using the
 * adapter's static name and path as scratch, and inserts only when no row matches. Share wraps the
 * file in a content URI and opens a chooser. The three handled ids return true and any other id
 * returns false.
 */
package com.pelveno.pdfreader.filereader.UI.WaterMark;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.R;

import java.io.File;

class WaterMarkPopupListener implements PopupMenu.OnMenuItemClickListener {
    final WaterMarkMenuListener outer;
    final View view;

    WaterMarkPopupListener(WaterMarkMenuListener outer, View view) {
        this.outer = outer;
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_delete:
                File file = new File(outer.file.getPath());
                boolean deleted = false;

                // If the file is already gone, nothing changes but the item still counts as
                // handled.
                if (file.exists()) {
                    deleted = file.delete();
                    if (deleted) {
                        // The record is removed only after the disk delete succeeds, so a failed
                        // delete keeps it; the key is the position captured at bind time.
                        outer.adapter.dbHelper.InterfaceDelete(outer.position);
                    } else {
                        System.out.println("file not Deleted :" + outer.file.getPath());
                    }
                }
                return true;
            case R.id.item_bookmark:
                Log.e("", "pathhh: " + outer.file.getName() + "\n" + outer.file.getPath());
                // Replaces the adapter's shared helper with a new one built from the clicked
                // view's context, so the adapter's recent-list handler uses this one from then on.
                outer.adapter.dbHelper = new DBHelper(view.getContext());

                Cursor cursor = outer.adapter.dbHelper.showBookmark();

                // Uses the same match by name as the recent list, starting with no match.
                WaterMark_Adapter.name = "";
                // Column 1 is compared with the file name, and a match sets both static fields;
                // for example, with bookmarks "a.pdf" and "b.pdf" and the file "b.pdf", name
                // becomes "b.pdf".
                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        if (cursor.getString(1).equals(outer.file.getName())) {
                            WaterMark_Adapter.name = outer.file.getName();
                            WaterMark_Adapter.path = outer.file.getPath();
                        }
                    }

                }
                cursor.close();

                // An already-bookmarked name only gets a toast, so repeating this choice for the
                // same name does not insert again.
                if (WaterMark_Adapter.name.equals(outer.file.getName())) {
                    Toast.makeText(outer.adapter.ctx, "Added to Bookmark", Toast.LENGTH_SHORT).show();

                } else {
                    outer.adapter.dbHelper.insertBookmark(outer.position, outer.file.getName(), outer.file.getPath());

                    Toast.makeText(outer.adapter.ctx, "Bookmark Added", Toast.LENGTH_SHORT).show();

                }
                return true;


            case R.id.item_share:

                // Turns the file into a content URI under the given provider authority, so the
                // receiving app gets a URI rather than a raw path.
                Uri uri = FileProvider.getUriForFile(
                        outer.adapter.ctx,
                        "com.example.fileprovider",
                        new File(outer.file.getPath()));
                Log.e("", "pathh: " + uri);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Started from the adapter's context, with a chooser so the user picks the target
                // app each time.
                outer.adapter.ctx.startActivity(Intent.createChooser(intent, "Share using"));
                return true;

        }


        return false;
    }
}
