/*
 * Shows a mixed list of files and banner ads: every position that is a multiple of seven holds an
 * AdView, and every other position holds a File. Tapping a file records it in the recent table
 * through DBHelper unless a row with the same name is already there, then opens
 * GettingIMages_Activity with its path and name. Each file row's menu bookmarks the file the same
 * way, deletes it from storage and the database, or shares it. The list and the look-up results
 * name and path are static, so all instances share them, and the newest constructor call decides
 * what every instance shows.
 */
package com.pelveno.pdfreader.filereader.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.Listener.OnFileDeleteListener;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.PDFToImage.GettingIMages_Activity;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PdfToImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values match what getItemViewType returns and what onCreateViewHolder checks.
     */
    public static final int BANNER_AD_VIEW_TYPE = 1;
    public static final int MENU_ITEM_VIEW_TYPE = 0;
    private OnFileDeleteListener fileDeleteListener;
    /**
     * Made in the constructor; the bookmark action replaces it with one built from the menu view's
     * context.
     */
    DBHelper dbHelper;
    Context ctx;
    /**
     * Static and shared across instances. These hold the file matched in the recent or bookmark
     * table by the look-up at hand; each look-up clears name first.
     */
    public static String name = "";
    public static String path = "";
    /**
     * Element types must follow the every-seventh rule in getItemViewType, or the casts in
     * onBindViewHolder throw ClassCastException.
     */
    public static List<Object> recyclerViewItems;
    public static ArrayList<File> items = new ArrayList<>();

    public class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View view) {
            super(view);

        }
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView menu;
        public View lyt_parent;

        public OriginalViewHolder(View view) {
            super(view);
            this.name = view.findViewById(R.id.tv_name);
            this.menu = view.findViewById(R.id.textViewOptions);
            this.lyt_parent = view.findViewById(R.id.lyt_parent);
        }
    }

    public PdfToImageAdapter(Context context, LinearLayoutManager linearLayoutManager, List<Object> list) {
        // Assigning a static field here means that constructing a second adapter also swaps the
        // list the first one shows.
        recyclerViewItems = list;
        this.ctx = context;
        this.dbHelper = new DBHelper(context);
    }

    /**
     * Copies the content behind uri into a file of the same display name at the external storage
     * root and returns that file's absolute path, or null when PdfActivity.getFileName gives an
     * empty or null name.
     */
    private String getFilePathFromURI(Context context, Uri uri) {
        String fileName = PdfActivity.getFileName(uri);
        if (!TextUtils.isEmpty(fileName)) {
            String rootPath = Environment.getExternalStorageDirectory().getPath();
            File copyFile = new File(rootPath + File.separator + fileName);
            Log.d("DREG", "FilePath copyFile: " + copyFile);
            PdfActivity.copy(context, uri, copyFile);
            return copyFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    public int getItemCount() {
        return recyclerViewItems.size();
    }

    public int getItemViewType(int i) {
        // Only multiples of seven get the banner type: 0, 7 and 14 give 1, while 3 and 8 give 0.
        if (i % 7 != 0) {
            return 0;
        }
        return 1;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        if (getItemViewType(i) != 0) {
            AdViewHolder bannerAd = (AdViewHolder) viewHolder;
            // Banner rows take the AdView stored in recyclerViewItems at the same index.
            AdView adView = (AdView) recyclerViewItems.get(i);
            ViewGroup adContainer = (ViewGroup) bannerAd.itemView;
            // A recycled container may still hold another banner, and a view can have only one
            // parent, so both old links are cut first; addView would otherwise throw
            // IllegalStateException.
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adContainer.addView(adView);
            return;
        }
        final OriginalViewHolder originalViewHolder = (OriginalViewHolder) viewHolder;
        Log.e("", "adsize:" + items.size());

        // This index has type 0, so the element is expected to be a File.
        final File Mfile = (File) recyclerViewItems.get(i);
        originalViewHolder.name.setText(Mfile.getName());
        originalViewHolder.name.setSelected(true);
        originalViewHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cleared first so that name reflects only this scan of the recent table.
                name = "";
                Cursor cursor  = dbHelper.showRecent();
                if (!(cursor.getCount()==0)) {
                    while (cursor.moveToNext()) {
                        // Column 1 is compared with the file name only, so two files with the same
                        // name in different folders match the same row.
                        if (cursor.getString(1).equals(Mfile.getName())) {
                            name = Mfile.getName();
                            path = Mfile.getPath();
                        }

                    }
                }
                cursor.close();
                // Inserts only when this scan did not set name to this file's name.
                if (!(name.equals(Mfile.getName()))){
                    // i is the adapter position, which counts banner slots as well as files.
                    dbHelper.insertRecent(i,Mfile.getName(),Mfile.getPath());
                }
                // The cast throws ClassCastException unless ctx is an Activity.
                Activity activity = (Activity) ctx;
                Intent intent = new Intent(ctx, GettingIMages_Activity.class);
                intent.putExtra("path", Mfile.getAbsolutePath());
                intent.putExtra("name", Mfile.getName());
                Toast.makeText(ctx, "PathCheckRec = " + Mfile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                ctx.startActivity(intent);
            }


        });
        originalViewHolder.menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Anchored to the row's menu view so the popup opens beside it.
                PopupMenu popupMenu = new PopupMenu(view.getContext(), originalViewHolder.menu);
                popupMenu.inflate(R.menu.files_menu_options);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.item_bookmark:
                                Log.e("", "pathhh: " + Mfile.getName() + "\n" + Mfile.getPath());
                                dbHelper = new DBHelper(view.getContext());
                                name = "";
                                Cursor cursor  = dbHelper.showBookmark();
                                if (!(cursor.getCount()==0)) {
                                    while (cursor.moveToNext()) {
                                        if (cursor.getString(1).equals(Mfile.getName())) {
                                            name = Mfile.getName();
                                            path = Mfile.getPath();
                                        }

                                    }
                                }
                                cursor.close();
                                // A file already in the bookmark table only gets a toast; no
                                // second row is inserted.
                                if (name.equals(Mfile.getName())) {
                                    Toast.makeText(ctx, "Added to Bookmark", Toast.LENGTH_SHORT).show();
                                }else {
                                    dbHelper.insertBookmark(i, Mfile.getName(), Mfile.getPath());
                                    Toast.makeText(ctx, "Bookmark Added", Toast.LENGTH_SHORT).show();
                                }

                                break;
                            case R.id.item_delete:
                                // Deletes only a file that exists; on success the database row
                                // keyed by i goes too, while recyclerViewItems keeps the entry and
                                // no notification is sent.
                                File file = new File(Mfile.getPath());
                                if (file.exists()) {
                                    if (file.delete()) {
                                        dbHelper.InterfaceDelete(i);
                                    } else {
                                        System.out.println("file not Deleted :" + Mfile.getPath());
                                    }
                                }
                                break;
                            case R.id.item_share:
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("application/pdf");
                                // FileProvider.getUriForFile turns the file into a content URI
                                // under the given authority and throws IllegalArgumentException if
                                // the file lies outside the provider's configured paths.
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, "com.example.fileprovider", Mfile));
                                ctx.startActivity(Intent.createChooser(intent, "Share using"));
                                break;
                            default:
                                // Any other menu item is left unhandled.
                                return false;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // i here is the view type, not a position.
        if (i != 0) {
            return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.banner_container, viewGroup, false));
        }
        return new OriginalViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_files, viewGroup, false));
    }

    public void setOnItemClickListener(OnFileDeleteListener fileDeleteListener) {
        this.fileDeleteListener = fileDeleteListener;
    }
}
