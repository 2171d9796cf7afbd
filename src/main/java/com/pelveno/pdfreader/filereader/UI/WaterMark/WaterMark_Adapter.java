/*
 * Binds a mixed list of files and banner ads to a RecyclerView. Slots 0, 7, 14 and so on are ad
 * slots whose AdView objects sit in the same list, and every other slot is a File row. Tapping a
 * file row adds it to the recent table if its name isn't there yet, then passes the file to the
 * onClick callback. The row's menu button opens a popup through WaterMarkMenuListener. The static
 * name and path fields serve as scratch for the name lookups here and in the popup listener.
 */
package com.pelveno.pdfreader.filereader.UI.WaterMark;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.Listener.OnFileDeleteListener;
import com.pelveno.pdfreader.filereader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WaterMark_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static and shared by all instances; in this class it is only read for its size in a log.
     */
    public static ArrayList<File> items = new ArrayList<>();
    /**
     * Static, so the list from the most recently built adapter is the one every instance counts
     * and binds.
     */
    public static List<Object> recyclerViewItems;
    public static String path = "";
    /**
     * Result of the last name lookup in the recent or bookmark scan, reset to an empty string
     * before each scan.
     */
    public static String name = "";
    public static final int MENU_ITEM_VIEW_TYPE = 0;
    public static final int BANNER_AD_VIEW_TYPE = 1;
    Context ctx;
    private OnFileDeleteListener fileDeleteListener;
    private onClick onClick;
    /**
     * Package-visible so the popup listener can use it and replace it.
     */
    DBHelper dbHelper;

    public WaterMark_Adapter(Context context,
                             LinearLayoutManager layoutManager,
                             List<Object> recyclerViewItems,
                             onClick onClick) {
        WaterMark_Adapter.recyclerViewItems = recyclerViewItems;
        this.ctx = context;
        this.onClick = onClick;
        dbHelper = new DBHelper(context);
    }

    @Override
    public int getItemCount() {
        // The count includes the ad slots, since ads are elements of the same list.
        return recyclerViewItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This depends only on position: positions 0 and 7 give banners, while 1 to 6 and 8 give
        // file rows. The list must therefore hold AdView objects exactly at multiples of 7.
        return (position % 7 == 0) ? BANNER_AD_VIEW_TYPE : MENU_ITEM_VIEW_TYPE;
    }

    // Determines how to inflate the view depending on its type
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != MENU_ITEM_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_container, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_files, parent, false);
            return new OriginalViewHolder(view);
        }
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != MENU_ITEM_VIEW_TYPE) {
            AdViewHolder bannerHolder = (AdViewHolder) holder;
            // Throws ClassCastException if the element at an ad position is not an AdView.
            AdView adView = (AdView) recyclerViewItems.get(position);
            ViewGroup adCardView = (ViewGroup) bannerHolder.itemView;
            if (adCardView.getChildCount() > 0) {
                adCardView.removeAllViews();
            }
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adCardView.addView(adView);

            // The AdViewHolder recycled by the RecyclerView may be a different
            // instance than the one used previously for this position. Clear the
            // AdViewHolder of any subviews in case it has a different
            // AdView associated with it, and make sure the AdView for this position doesn't
            // already have a parent of a different recycled AdViewHolder.
        } else {
            OriginalViewHolder originalViewHolder = (OriginalViewHolder) holder;
            Log.e("", "adsize:" + items.size());
            // Positions that are not multiples of 7 must hold File objects for this cast to
            // succeed.
            final File file = (File) recyclerViewItems.get(position);
            originalViewHolder.name.setText(file.getName());
            originalViewHolder.name.setSelected(true);

            originalViewHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Matches rows by file name only, comparing column 1 with the file name. The
                    // static name is cleared first, so only this scan's match counts.
                    name = "";
                    Cursor cursor = dbHelper.showRecent();
                    if (cursor.getCount() != 0) {
                        while (cursor.moveToNext()) {
                            if (cursor.getString(1).equals(file.getName())) {
                                name = file.getName();
                                path = file.getPath();

                            }
                        }
                    }
                    cursor.close();
                    // For example, if the recent table holds "a.pdf", tapping a.pdf only logs,
                    // while tapping c.pdf inserts it with this position.
                    if (name.equals(file.getName())){
                        Log.e("", "namee: "+ name + "\t" + file.getName());
                    }else {
                        Log.e("", "objj: "+ name + "\t" + file.getName());
                        dbHelper.insertRecent(position,file.getName(),file.getPath());
                    }
                     // The callback runs in both branches, after the recent table is up to date.
                     onClick.onItemClick(file);
                }
            });

            // A fresh listener on each bind, so a recycled holder's menu always acts on the file
            // and position bound most recently.
            originalViewHolder.menu.setOnClickListener(
                    new WaterMarkMenuListener(WaterMark_Adapter.this, holder, file, position));
        }


    }

    // The AdViewHolder class.
    public class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * The item view is the banner container, which onBindViewHolder fills with the AdView for
         * the position.
         */
        AdViewHolder(View view) {
            super(view);
        }

    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView menu;
        public View lyt_parent;

        /**
         * The child views are looked up once per holder and reused across rebinds.
         */
        public OriginalViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            menu = itemView.findViewById(R.id.textViewOptions);
            lyt_parent = itemView.findViewById(R.id.lyt_parent);

        }
    }


    public void setOnItemClickListener(OnFileDeleteListener listener) {
        fileDeleteListener = listener;
    }
}
