/*
 * Shows a bookmark list in a RecyclerView where every seventh row, starting with the first, is a
 * banner ad and every other row is a file entry. Binding casts each list element by its position
 * alone, so the caller's list must hold an AdView wherever position % 7 is 0 and a MyListData
 * everywhere else. onCreateViewHolder and onBindViewHolder both go through getItemViewType, so a
 * row's holder type and its list element stay in step. Tapping an entry opens PdfActivity with its
 * path and title, and the overflow menu either deletes the bookmark through DBHelper or shares the
 * file through a FileProvider Uri.
 */
package com.pelveno.pdfreader.filereader.Adapter.AdAdapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.DataModel.MyListData;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookmarkAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    DBHelper dbHelper;
    /**
     * Static, so each constructor call replaces the list that every instance of this adapter reads
     * for its count and its binding.
     */
    public static List<Object> recyclerViewItems;
    public static ArrayList<File> items = new ArrayList<>();
    public static String name = "", path = "";
    Context ctx;
    Intent pdfIntent;

    public static final int MENU_ITEM_VIEW_TYPE = 0;
    public static final int BANNER_AD_VIEW_TYPE = 1;

    /**
     * Keeps a reference to the caller's list, not a copy, so changes the caller makes appear once
     * the adapter is notified; the LinearLayoutManager argument is not stored.
     */
    public BookmarkAdAdapter(Context context, LinearLayoutManager linearLayoutManager, List<Object> recyclerViewItems) {
        this.recyclerViewItems = recyclerViewItems;
        this.ctx = context;
    }

    @Override
    public int getItemCount() {
        return recyclerViewItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 6 gives 6 % 7 = 6 and is a file row, while position 7 gives 0 and
        // is an ad row, as are positions 0 and 14.
        return (position % 7 == 0) ? BANNER_AD_VIEW_TYPE : MENU_ITEM_VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Java matches case labels by value, not by the order they are written in, so type 0 still
        // reaches the MENU_ITEM_VIEW_TYPE case below; only type 1 or an unknown type takes the ad
        // path.
        switch (getItemViewType(position)) {
            case BANNER_AD_VIEW_TYPE:
                // fall through
            default:
                AdViewHolder bannerHolder = (AdViewHolder) holder;
                // Throws ClassCastException if the element at an ad position is not an AdView.
                AdView adView = (AdView) recyclerViewItems.get(position);
                ViewGroup adCardView = (ViewGroup) bannerHolder.itemView;
                // A recycled ad holder may still contain the AdView of another position, so the
                // card is emptied before the new ad goes in.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                // An Android view can have only one parent, and addView throws if the view already
                // has one, so the AdView is first detached from the card that showed it before.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adCardView.addView(adView);
                break;

            case MENU_ITEM_VIEW_TYPE:
                final ViewHolder itemHolder = (ViewHolder) holder;
                // position is the final parameter captured by the listeners below, so both click
                // handlers use the position the row had when it was bound.
                final MyListData data = (MyListData) recyclerViewItems.get(position);
                itemHolder.title.setText(data.getTitle());
                itemHolder.path.setText(data.getPath());
                itemHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.e("","pos: "+data.getPosition());
                        // A fresh Intent goes into the shared pdfIntent field on each tap, and the
                        // static PdfActivity.onback flag is set only after the start has been
                        // requested.
                        pdfIntent = new Intent(ctx, PdfActivity.class);
                        pdfIntent.putExtra("path", data.getPath());
                        pdfIntent.putExtra("name", data.getTitle());
                        ctx.startActivity(pdfIntent);
                        PdfActivity.onback=true;
                    }
                });

                itemHolder.menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        PopupMenu popup = new PopupMenu(view.getContext(), itemHolder.menu);
                        popup.inflate(R.menu.bookmark_menu_options);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.item_bookmark:


                                        // The delete passes the title and the bind-time adapter
                                        // position, which counts ad rows: position 0 is an ad, so
                                        // the first file entry is position 1.
                                        dbHelper = new DBHelper(ctx.getApplicationContext());
                                        dbHelper.deleteBookmark(data.getTitle(),position);

                                        return true;
                                    case R.id.item_share:
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("application/pdf");

                                        // getUriForFile turns the stored path into a content Uri
                                        // under the given authority, and throws
                                        // IllegalArgumentException if the file is outside the
                                        // paths that provider is set up to share.
                                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, "com.example.fileprovider", new File(data.getPath())));
                                        ctx.startActivity (Intent.createChooser ( intent, "Share using"));

                                        return true;
                                }
                                // Menu ids other than the two handled ones return false, leaving
                                // the click unconsumed.
                                return false;
                            }
                        });
                        popup.show();
                    }
                });
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE:
                // The row is inflated without being attached to the parent, because RecyclerView
                // attaches rows itself.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_files, parent, false);
                RecyclerView.ViewHolder vh = new ViewHolder(v);
                return vh;
            case BANNER_AD_VIEW_TYPE:
                // fall through
            default:
                // The root of ad_unified1 must be a ViewGroup, because onBindViewHolder casts
                // itemView to ViewGroup in order to hold the AdView.
                View bannerLayoutView = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.ad_unified1, parent, false);
                return new AdViewHolder(bannerLayoutView);
        }
    }

    /**
     * Caches the entry row's views so binding does not search the layout again; buttonViewOption
     * is looked up, but binding never sets it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView title,path;
        public TextView menu;
        public ImageView buttonViewOption;
        public RelativeLayout relativeLayout;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_name);
            path = v.findViewById(R.id.path);
            menu = v.findViewById ( R.id.textViewOptions );
            buttonViewOption = v.findViewById(R.id.iv_image);
            relativeLayout = v.findViewById(R.id.lyt_parent);
        }
    }

    /**
     * The {@link AdViewHolder} class.
     * Holds the container for a banner ad row.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View itemView) {
            super(itemView);
        }
    }
}
