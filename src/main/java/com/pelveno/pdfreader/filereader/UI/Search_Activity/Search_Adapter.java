/*
 * Shows search results in a RecyclerView that mixes banner AdViews with PDF File rows, and turns
 * taps on a file row into database and navigation actions. Tapping a row opens a dialog of twelve
 * tools. The chosen index goes to handleMenuSelection, which adds the file to the recent list
 * through DBHelper unless a row with the same name is already there, then starts that tool's
 * activity or applies a watermark. The row's overflow button opens a popup that bookmarks, deletes
 * or shares the file. The item list and the name, path and items fields are static, so all adapter
 * instances share them, and each constructor call replaces the list.
 */
package com.pelveno.pdfreader.filereader.UI.Search_Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.Listener.OnFileDeleteListener;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.Add_Text.Add_Text_Activity;
import com.pelveno.pdfreader.filereader.UI.Compress.Compress_PDF_Act;
import com.pelveno.pdfreader.filereader.UI.Duplicate_Pages.PDFUtils;
import com.pelveno.pdfreader.filereader.UI.Duplicate_Pages.Remove_Duplicate_Activity;
import com.pelveno.pdfreader.filereader.UI.Extract_Text_PDF.Extract_text_pdf;
import com.pelveno.pdfreader.filereader.UI.PDFToImage.GettingIMages_Activity;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;
import com.pelveno.pdfreader.filereader.UI.Psswrd_Protection.ProtectFile_Activity;
import com.pelveno.pdfreader.filereader.UI.Psswrd_Protection.Remove_Password.Remove_Password_Act;
import com.pelveno.pdfreader.filereader.UI.Remove_Pages.Remove_pages_Acti;
import com.pelveno.pdfreader.filereader.UI.Split.GetImages_ForSplit;
import com.pelveno.pdfreader.filereader.UI.WaterMark.WatermarkUtils;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Search_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type used for file rows; onCreateViewHolder and onBindViewHolder treat any other value
     * as an ad row.
     */
    public static final int MENU_ITEM_VIEW_TYPE = 0;
    public static final int BANNER_AD_VIEW_TYPE = 1;
    /**
     * Static and replaced by each constructor. It must hold an AdView at each position that
     * getItemViewType marks as a banner and a File at every other position, because binding casts
     * each entry by its position.
     */
    public static List<Object> recyclerViewItems;
    /**
     * Holds the file name from the bookmark or recent-list match of the look-up at hand. Each
     * look-up clears it first, so the later name.equals checks answer for that file only.
     */
    public static String name = "";
    /**
     * Set together with name when a recent or bookmark scan finds a match; unlike name, it is not
     * cleared before a scan.
     */
    public static String path = "";
    /**
     * Static list whose size is only logged during binding; inside showItemMenuDialog a local
     * label array has the same name and hides it.
     */
    public static ArrayList<File> items = new ArrayList<>();
    /**
     * Created in the constructor, then replaced by the bookmark action with one built from the
     * clicked view's context; handleMenuSelection uses whichever instance was set last.
     */
    DBHelper dbHelper;
    Context ctx;
    private WatermarkUtils mWatermarkUtils;

    /**
     * ctx must be an Activity, because it is cast for the watermark helper; any other Context
     * throws ClassCastException here. The list reference is stored in the static field as given,
     * not copied.
     */
    public Search_Adapter(Context ctx, LinearLayoutManager linearLayoutManager, List<Object> recyclerViewItems) {
        Search_Adapter.recyclerViewItems = recyclerViewItems;
        this.ctx = ctx;
        dbHelper = new DBHelper(ctx);
        mWatermarkUtils = new WatermarkUtils((Activity)ctx);
    }


    private OnFileDeleteListener fileDeleteListener;

    /**
     * Stores the listener; a later call replaces the earlier one.
     */
    public void setOnItemClickListener(OnFileDeleteListener listener) {
        this.fileDeleteListener = listener;
    }


    @Override
    public int getItemCount() {
        // Counts ads and files together, since both live in the one list; an empty list shows and
        // binds nothing.
        return recyclerViewItems.size();
    }

    /**
     * Depends only on position, not on the list's contents; with 15 items, positions 0, 7 and 14
     * are ads and the other 12 are files.
     */
    @Override
    public int getItemViewType(int position) {

        // Every 7th position (starting at 0) holds a banner ad.
        return (position % 7 == 0) ? BANNER_AD_VIEW_TYPE : MENU_ITEM_VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Ad branch: onCreateViewHolder built this holder for the same view type, so the casts to
        // AdViewHolder and AdView match the list layout. Example: position 14 gives 14 % 7 == 0,
        // so an AdView is expected at index 14.
        if(getItemViewType(position) != MENU_ITEM_VIEW_TYPE) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            AdView adView = (AdView) recyclerViewItems.get(position);
            ViewGroup adCardView = (ViewGroup) adHolder.itemView;

            // The AdViewHolder recycled by the RecyclerView may be a different
            // instance than the one used previously for this position.
            // Clear the AdViewHolder of any subviews in case it has a different
            // AdView associated with it, and make sure the AdView for this position doesn't
            // already have a parent of a different recycled AdViewHolder.
            if (adCardView.getChildCount() > 0) {
                adCardView.removeAllViews();
            }
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            // Add the banner ad to the ad view.
            adCardView.addView(adView);
            return;
        }
        else {

            // File branch: position 3 gives 3 % 7 == 3, so this is a file row and the entry at
            // index 3 is cast to File.
            OriginalViewHolder receiverHolder = (OriginalViewHolder) holder;
            // Logs the size of the static items list, not of recyclerViewItems.
            Log.e("","adsize:"+items.size());

            final File file = (File) recyclerViewItems.get(position);

            receiverHolder.name.setText(file.getName());

            // Selected state is what lets a marquee-ellipsized TextView scroll; it only has an
            // effect if the layout sets that ellipsize mode.
            receiverHolder.name.setSelected(true);

            // Listeners are set again on every bind and replace those left from the file this
            // recycled holder showed before; file and position are captured as they were at bind
            // time.
            receiverHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the twelve-option tool dialog; its boolean result is ignored here.
                    showItemMenuDialog(file, position);
                }
            });

            receiverHolder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //creating a popup menu
                    PopupMenu popup = new PopupMenu(view.getContext(), receiverHolder.menu);
                    //inflating menu from xml resource
                    popup.inflate(R.menu.files_menu_options);
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {

                                // Bookmark: inserts the file unless a bookmark row already carries
                                // its name.
                                case R.id.item_bookmark:


                                    Log.e("","pathhh: "+file.getName() +"\n"+file.getPath());
                                    // Replaces the shared dbHelper field, so later dialog actions
                                    // also use this instance.
                                    dbHelper = new DBHelper(view.getContext());
                                    name = "";
                                    // Walks every bookmark row and compares column 1 with the file
                                    // name. A match by name alone counts, so two files with the
                                    // same name in different folders share one bookmark state.
                                    Cursor cursor = dbHelper.showBookmark();
                                    if(cursor.getCount()!=0){
                                        while (cursor.moveToNext()){
                                            if(cursor.getString(1).equals(file.getName())){
                                                name = file.getName();
                                                path = file.getPath();
                                            }
                                        }
                                    }
                                    // Closed once the scan is done; its result lives on in the
                                    // static name and path.
                                    cursor.close();


                                    // The file counts as already bookmarked when this scan set
                                    // the static name to its name.
                                    if (name.equals(file.getName())) {
                                        Toast.makeText(ctx, "Added to Bookmark", Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        // Stores the adapter position, the name and the absolute
                                        // path; the other branch only shows a toast and writes
                                        // nothing.
                                        dbHelper.insertBookmark(position, file.getName(), file.getAbsolutePath());
                                        Toast.makeText(ctx, "Bookmark Added", Toast.LENGTH_SHORT).show();
                                    }
                                    return true;

                                case R.id.item_delete:
                                    // A fresh File built from the same path. Nothing happens when
                                    // it no longer exists, and a failed delete only prints to
                                    // standard output.
                                    File file_delete = new File(file.getPath());

                                    if (file_delete.exists()) {
                                        if (file_delete.delete()) {
                                            // Runs only after the file is gone from disk, and
                                            // passes the adapter position to the database helper.
                                            dbHelper.InterfaceDelete(position);
                                        } else {
                                            System.out.println("file not Deleted :" + file.getPath());
                                        }
                                    }
                                    return true;

                                case R.id.item_share:
                                    // Sends the file through a chooser with the PDF MIME type, so
                                    // only apps that accept that type are offered.
                                    final Intent shareintent = new Intent(Intent.ACTION_SEND);
                                    shareintent.setType("application/pdf");
                                    // FileProvider.getUriForFile throws IllegalArgumentException
                                    // when the file lies outside the paths configured for this
                                    // authority, and the authority must match a provider declared
                                    // in the manifest.
                                    shareintent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, "com.example.fileprovider", file));
                                    ctx.startActivity(Intent.createChooser(shareintent, "Share using"));
                                    return true;
                            }
                            // Menu ids not listed above fall through to false, which reports the
                            // item as not handled.
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any type other than MENU_ITEM_VIEW_TYPE gets the banner container, whose root must be a
        // ViewGroup because binding adds the AdView to it. Passing parent with false gives correct
        // layout params and leaves attaching to the RecyclerView.
        if (viewType != MENU_ITEM_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_container, parent, false);
            return new AdViewHolder(view);
        }

        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_files, parent, false);
        return new OriginalViewHolder(itemview);

    }

    /**
     * which is the index of the tapped label in showItemMenuDialog's array. The dialog is
     * dismissed first, then the branch for that index runs. An index outside 0 to 11 matches no
     * case and only clears name.
     */
    private void handleMenuSelection(File file, int position , DialogInterface dialog, int which) {
        dialog.dismiss();
        // Every action except watermarking follows the same steps. It scans the recent list by
        // name, adds the file if no match is found, and then starts an activity with "path" and
        // "name" extras. The scan starts with no match.
        name = "";
        // Example: tapping "Compress PDF", the twelfth label, gives which == 11 and starts
        // Compress_PDF_Act with the file's path and name.
        switch (which) {
            case 0:
                Intent i11 = new Intent(ctx, PdfActivity.class);

                // Each branch runs a fresh query on the recent list. The loop does not stop at a
                // match, so every row is read before the name check below.
                Cursor mcursor = dbHelper.showRecent();
                if(mcursor.getCount()!=0){
                    while (mcursor.moveToNext()){
                        if(mcursor.getString(1).equals(file.getName())){
                            name =  file.getName();
                            path = file.getPath();
                        }
                    }
                }
                mcursor.close();
                // A file whose name equals the static name, as matched just now, is not inserted
                // into the recent list again.
                if (name.equals(file.getName())){
                    Log.e("","namee: "+name+ "\t"+ file.getName());
                }
                else {
                    Log.e("","objj: "+name+ "\t"+ file.getName());
                    dbHelper.insertRecent(position, file.getName(), file.getPath());
                }

                // The started activity gets the tapped file's own path and name as extras, never
                // the static fields set by the scan.
                i11.putExtra("path",file.getPath());
                i11.putExtra("name",file.getName());
                ctx.startActivity(i11);
                break;

            case 1:

                Intent i1 = new Intent(ctx, GetImages_ForSplit.class);

                Cursor mcursor1 = dbHelper.showRecent();
                if(mcursor1.getCount()!=0){
                    while (mcursor1.moveToNext()){
                        if(mcursor1.getString(1).equals(file.getName())){
                            name =  file.getName();
                            path = file.getPath();
                        }
                    }
                }
                mcursor1.close();
                if (name.equals(file.getName())){
                    Log.e("","namee: "+name+ "\t"+ file.getName());
                }
                else {
                    Log.e("","objj: "+name+ "\t"+ file.getName());
                    dbHelper.insertRecent(position, file.getName(), file.getPath());
                }
                i1.putExtra("path",file.getPath());
                i1.putExtra("name",file.getName());
                ctx.startActivity(i1);
                break;
            case 2:

                Intent i9 = new Intent(ctx, Remove_Duplicate_Activity.class);

                Cursor mcursor11 = dbHelper.showRecent();
                if(mcursor11.getCount()!=0){
                    while (mcursor11.moveToNext()){
                        if(mcursor11.getString(1).equals(file.getName())){
                            name =  file.getName();
                            path = file.getPath();
                        }
                    }
                }
                mcursor11.close();
                if (name.equals(file.getName())){
                    Log.e("","namee: "+name+ "\t"+ file.getName());
                }
                else {
                    Log.e("","objj: "+name+ "\t"+ file.getName());
                    dbHelper.insertRecent(position, file.getName(), file.getPath());
                }
                i9.putExtra("path",file.getPath());
                i9.putExtra("name",file.getName());
                ctx.startActivity(i9);
                break;

            case 3:
                // Watermark branch: the recent-list insert happens before the encryption check, so
                // a protected file is still recorded even though no watermark is applied.
                Cursor mcursor2 = dbHelper.showRecent();
                if(mcursor2.getCount()!=0){
                    while (mcursor2.moveToNext()){
                        if(mcursor2.getString(1).equals(file.getName())){
                            name =  file.getName();
                            path = file.getPath();
                        }
                    }
                }
                mcursor2.close();
                if (name.equals(file.getName())){
                    Log.e("","namee: "+name+ "\t"+ file.getName());
                }
                else {
                    Log.e("","objj: "+name+ "\t"+ file.getName());
                    dbHelper.insertRecent(position, file.getName(), file.getPath());
                }

                Activity activity = (Activity) ctx;
                PDFUtils pdfUtils = new PDFUtils(activity);
                // The check uses the absolute path while the watermark helper gets getPath(); the
                // two differ only when the File was built from a relative path.
                boolean isProtected = pdfUtils.isPDFEncrypted(file.getAbsolutePath());
                if(!isProtected){
                    // return skips the break; nothing else in this method runs after the watermark
                    // helper is called.
                    mWatermarkUtils.setWatermark(file.getPath());
                    return;
                }
                // Reached only for a password-protected file; shows a snackbar and starts no
                // activity.
                StringUtils.getInstance().showSnackbar(activity, "PDF is password protected");
                break;

            case 4:

                Intent i3 = new Intent(ctx, GettingIMages_Activity.class);

                Cursor mcursor3 = dbHelper.showRecent();
                if(mcursor3.getCount()!=0){
                    while (mcursor3.moveToNext()){
                        if(mcursor3.getString(1).equals(file.getName())){
                            name =  file.getName();
                            path = file.getPath();
                        }
                    }
                }
                mcursor3.close();
                if (name.equals(file.getName())){
                    Log.e("","namee: "+name+ "\t"+ file.getName());
                }
                else {
                    Log.e("","objj: "+name+ "\t"+ file.getName());
                    dbHelper.insertRecent(position, file.getName(), file.getPath());
                }
                i3.putExtra("path",file.getPath());
                i3.putExtra("name",file.getName());
                ctx.startActivity(i3);
                break;

            case 5:

                Intent i2 = new Intent(ctx, Extract_text_pdf.class);

                Cursor mcursor4 = dbHelper.showRecent();
                if(mcursor4.getCount()!=0){
                    while (mcursor4.moveToNext()){
                        if(mcursor4.getString(1).equals(file.getName())){
                            name =  file.getName();
                            path = file.getPath();
                        }
                    }
                }
                mcursor4.close();
                if (name.equals(file.getName())){
                    Log.e("","namee: "+name+ "\t"+ file.getName());
                }
                else {
                    Log.e("","objj: "+name+ "\t"+ file.getName());
                    dbHelper.insertRecent(position, file.getName(), file.getPath());
                }
                i2.putExtra("path",file.getPath());
                i2.putExtra("name",file.getName());
                ctx.startActivity(i2);
                break;

            case 6:

                Intent i6 = new Intent(ctx, Add_Text_Activity.class);

                Cursor mcursor5 = dbHelper.showRecent();
                if(mcursor5.getCount()!=0){
                    while (mcursor5.moveToNext()){
                        if(mcursor5.getString(1).equals(file.getName())){
                            name =  file.getName();
                            path = file.getPath();
                        }
                    }
                }
                mcursor5.close();
                if (name.equals(file.getName())){
                    Log.e("","namee: "+name+ "\t"+ file.getName());
                }
                else{
                    Log.e("","objj: "+name+ "\t"+ file.getName());
                    dbHelper.insertRecent(position, file.getName(), file.getPath());
                }
                i6.putExtra("path",file.getPath());
                i6.putExtra("name",file.getName());
                ctx.startActivity(i6);
                break;
            case 7:

                Intent i4 = new Intent(ctx, ProtectFile_Activity.class);

                Cursor mcursor6 = dbHelper.showRecent();
                if(mcursor6.getCount()!=0){
                    while (mcursor6.moveToNext()){
                        if(mcursor6.getString(1).equals(file.getName())){
                            name =  file.getName();
                            path = file.getPath();
                        }
                    }
                }
                mcursor6.close();
                if (name.equals(file.getName())){
                    Log.e("","namee: "+name+ "\t"+ file.getName());
                }
                else {
                    Log.e("","objj: "+name+ "\t"+ file.getName());
                    dbHelper.insertRecent(position, file.getName(), file.getPath());
                }
                i4.putExtra("path",file.getPath());
                i4.putExtra("name",file.getName());
                ctx.startActivity(i4);
                break;
            case 8:
                Intent i10 = new Intent(ctx, Remove_Password_Act.class);

                Cursor cursor8 = dbHelper.showRecent();
                if(cursor8.getCount()!=0){
                    while (cursor8.moveToNext()){
                        if(cursor8.getString(1).equals(file.getName())){
                            name =  file.getName();
                            path = file.getPath();
                        }
                    }
                }
                cursor8.close();
                if (name.equals(file.getName())){
                    Log.e("","namee: "+name+ "\t"+ file.getName());
                }
                else {
                    Log.e("","objj: "+name+ "\t"+ file.getName());
                    dbHelper.insertRecent(position, file.getName(), file.getPath());
                }
                i10.putExtra("path",file.getPath());
                i10.putExtra("name",file.getName());
                ctx.startActivity(i10);
                break;

            case 9:
                Intent i7 = new Intent(ctx, Remove_pages_Acti.class);

                Cursor mcursor7 = dbHelper.showRecent();
                if(mcursor7.getCount()!=0){
                    while (mcursor7.moveToNext()){
                        if(mcursor7.getString(1).equals(file.getName())){
                            name =  file.getName();
                            path = file.getPath();
                        }
                    }
                }
                mcursor7.close();
                if (name.equals(file.getName())){
                    Log.e("","namee: "+name+ "\t"+ file.getName());
                }
                else {
                    Log.e("","objj: "+name+ "\t"+ file.getName());
                    dbHelper.insertRecent(position, file.getName(), file.getPath());
                }
                i7.putExtra("path",file.getPath());
                i7.putExtra("name",file.getName());
                ctx.startActivity(i7);
                break;

            case 10:
                Intent i12 = new Intent(ctx, Remove_pages_Acti.class);

                Cursor mcursor21 = dbHelper.showRecent();
                if(mcursor21.getCount()!=0){
                    while (mcursor21.moveToNext()){
                        if(mcursor21.getString(1).equals(file.getName())){
                            name =  file.getName();
                            path = file.getPath();
                        }
                    }
                }
                mcursor21.close();
                if (name.equals(file.getName())){
                    Log.e("","namee: "+name+ "\t"+ file.getName());
                }
                else {
                    Log.e("","objj: "+name+ "\t"+ file.getName());
                    dbHelper.insertRecent(position, file.getName(), file.getPath());
                }
                i12.putExtra("path",file.getPath());
                i12.putExtra("name",file.getName());
                ctx.startActivity(i12);
                break;

            case 11:

                // Last label in the dialog, index 11.
                Intent i5 = new Intent(ctx, Compress_PDF_Act.class);

                Cursor mcursor9 = dbHelper.showRecent();
                if(mcursor9.getCount()!=0){
                    while (mcursor9.moveToNext()){
                        if(mcursor9.getString(1).equals(file.getName())){
                            name =  file.getName();
                            path = file.getPath();
                        }
                    }
                }
                mcursor9.close();
                if (name.equals(file.getName())){

                    Log.e("","namee: "+name+ "\t"+ file.getName());
                }
                else {

                    Log.e("","objj: "+name+ "\t"+ file.getName());
                    dbHelper.insertRecent(position, file.getName(), file.getPath());
                }
                i5.putExtra("path",file.getPath());
                i5.putExtra("name",file.getName());
                ctx.startActivity(i5);
                break;
        }
    }

    private boolean showItemMenuDialog(File file, int position) {
        // The order of these twelve labels sets the which values that handleMenuSelection switches
        // on: index 0 is "View PDF" and index 11 is "Compress PDF". Reordering them here changes
        // which branch each label runs.
        final CharSequence[] items = new CharSequence[]{"View PDF", "Split PDF", "Remove Duplicate", "Add WaterMark", "PDF to Image", "Text From PDF","Add Text to PDF","Add Password","Remove Password" ,"Remove Pages","Sort Pages", "Compress PDF"};
        final AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setIcon(R.drawable.pdfic)
                .setTitle("Choose an Option")
                .setItems(items, (di, i) -> handleMenuSelection(file, position, di, i))
                .create();
        dialog.show();
        // Reports whether show() left the dialog visible; the row click listener discards it.
        return dialog.isShowing();
    }


    /**
     * Holder for file rows; it looks up its three views once, when created, so binding only sets
     * the text and the listeners.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView menu;

        public View lyt_parent;

        public OriginalViewHolder(@NonNull View itemView) {
            super(itemView);

            name   = itemView.findViewById(R.id.tv_name);
            menu =itemView.findViewById(R.id.textViewOptions);
            lyt_parent = itemView.findViewById(R.id.lyt_parent);
        }
    }

    /**
     * Holder for ad rows. It keeps no view references, because binding works on itemView directly
     * and replaces its children each time.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View view) {
            super(view);
        }
    }



}
