/*
 * Shows recent entries, each a MyListData with a title, path and position, in rows that display
 * the title and the full path. Tapping a row opens PdfActivity for that entry. The row menu shares
 * the file or removes the entry from both the recent table and the list. listdata is static and
 * the constructor stores the caller's list there, so a removal changes that same list and all
 * instances share it. Every row uses the item_files layout.
 */
package com.pelveno.pdfreader.filereader.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.DataModel.MyListData;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;

import java.io.File;
import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.ViewHolder> {
    /**
     * Null until the first delete, which builds a new helper from the application context each
     * time.
     */
    DBHelper dbHelper;
    private static final int AD_TYPE = 1;
    private static final int CONTENT_TYPE = 0;
    /**
     * One field shared by every tap; each tap overwrites it before starting the activity.
     */
    Intent intent;
    Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView path;
        public RelativeLayout relativeLayout;
        public TextView title;
        public TextView menu;
        public ImageView buttonViewOption;

        public ViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.tv_name);
            this.path = view.findViewById(R.id.path);
            this.menu = view.findViewById(R.id.textViewOptions);
            this.buttonViewOption = view.findViewById(R.id.iv_image);
            this.relativeLayout = view.findViewById(R.id.lyt_parent);
        }
    }

    /**
     * Static, so the list from the most recent constructor call is the one every instance counts
     * and binds.
     */
    public static ArrayList<MyListData> listdata;

    public RecentAdapter(Context context, ArrayList<MyListData> listdata) {
        RecentAdapter.listdata = listdata;
        this.context = context;
    }

    public int getItemCount() {
        return listdata.size();
    }

    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Captured at bind, so both listeners act on this entry even after earlier rows are
        // removed.
        final MyListData myListData = listdata.get(i);
        viewHolder.title.setText(myListData.getTitle());
        viewHolder.title.setSelected(true);
        viewHolder.path.setText(myListData.getPath());
        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                intent = new Intent(context, PdfActivity.class);
                // PdfActivity opens the file at "path" under the title in "name".
                intent.putExtra("position", myListData.getPosition());
                intent.putExtra("path", myListData.getPath());
                intent.putExtra("name", myListData.getTitle());
                context.startActivity(intent);
            }
        });
        viewHolder.menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // viewHolder is used inside the listener, so it must stay effectively final.
                PopupMenu popupMenu = new PopupMenu(view.getContext(), viewHolder.menu);
                popupMenu.inflate(R.menu.recent_menu_options);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int itemId = menuItem.getItemId();
                        // Only delete and share are handled; any other item returns false.
                        if (itemId != R.id.item_delete) {
                            if (itemId != R.id.item_share) {
                                return false;
                            }
                                Intent i=new Intent(Intent.ACTION_SEND);
                                i.setType("application/pdf");
                                // The file is rebuilt from the stored path; getUriForFile throws
                                // IllegalArgumentException if it lies outside the provider's
                                // configured paths.
                                i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.example.fileprovider", new File(myListData.getPath())));
                                context.startActivity(Intent.createChooser(i,"Share using"));


                        } else {
                            // Steps run in order: the database row is removed by title, then the
                            // entry leaves listdata at the row's position now, which earlier
                            // removals may have moved since it was bound, and the list is told.
                            int position = viewHolder.getAdapterPosition();
                            dbHelper = new DBHelper(context.getApplicationContext());
                            dbHelper.deleteRecent(myListData.getTitle(), position);
                            listdata.remove(position);
                            // Only this row is reported; later rows move up one index, which
                            // getAdapterPosition reflects on their next delete.
                            notifyItemRemoved(position);
                            Toast.makeText(view.getContext(), "Removed from Recent", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is not consulted; every row uses the one ViewHolder.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_files, viewGroup, false));
    }
}
