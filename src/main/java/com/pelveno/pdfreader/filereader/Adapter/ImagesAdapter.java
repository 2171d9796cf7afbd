/*
 * Shows image files given as path strings, each row with the image, its file name and a check mark
 * when selected. Selection lives in selected_items, keyed by adapter position. toggleSelection
 * flips one key and rebinds that row, clearSelections empties it and rebinds every row, and
 * toggleCheckedIcon turns the stored state into the icon at bind time. Taps and long presses go to
 * the listener set through setOnClickListener. removeData changes only items_list and sends no
 * change notification, so selected keys and the shown rows stay as they were until the caller
 * notifies.
 */
package com.pelveno.pdfreader.filereader.Adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.PDFToImage.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy; every row reads from it by position, so changes made
     * elsewhere appear once the adapter is notified.
     */
    public List<String> items_list;
    /**
     * Holds only true values, because toggleSelection deletes a key instead of storing false, so
     * size() is the selected count.
     */
    public SparseBooleanArray selected_items;
    /**
     * -1 means no row is marked; toggleSelection sets it, and binding that row or calling
     * removeData clears it.
     */
    private int current_selected_idx = -1;
    private Context ctx;
    /**
     * Stays null until setOnClickListener is called; while null, taps are ignored and long presses
     * go unhandled.
     */
    private OnClickListener onClickListener = null;

    public interface OnClickListener {
        void onItemClick(View view, String path, int position);

        void onItemLongClick(View view, String path, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView lyt_checked;
        public ImageView lyt_image;
        public View lyt_parent;
        public TextView filename;

        public ViewHolder(View view) {
            super(view);
            lyt_image = view.findViewById(R.id.image);
            filename = view.findViewById(R.id.name);
            lyt_checked = view.findViewById(R.id.selection);
            lyt_parent = view.findViewById(R.id.lyt_parent);
        }
    }

    public ImagesAdapter(Context context, List<String> list) {
        this.ctx = context;
        this.items_list = list;
        this.selected_items = new SparseBooleanArray();
    }

    private void resetCurrentIndex() {
        this.current_selected_idx = -1;
    }

    /**
     * Shows the check mark for a selected row and hides it otherwise. In both cases the current
     * index is cleared if it equals position, so toggleSelection's marker lasts only until that
     * row is next bound.
     */
    private void toggleCheckedIcon(ViewHolder viewHolder, int position) {
        if (this.selected_items.get(position, false)) {
            viewHolder.lyt_checked.setVisibility(View.VISIBLE);
            if (this.current_selected_idx == position) {
                resetCurrentIndex();
                return;
            }
            return;
        }
        viewHolder.lyt_checked.setVisibility(View.GONE);
        if (this.current_selected_idx == position) {
            resetCurrentIndex();
        }
    }

    /**
     * Leaves current_selected_idx as it is; notifyDataSetChanged rebinds all rows, so every check
     * mark hides.
     */
    public void clearSelections() {
        this.selected_items.clear();
        notifyDataSetChanged();
    }

    public String getItem(int position) {
        return this.items_list.get(position);
    }

    public int getItemCount() {
        return this.items_list.size();
    }

    public int getSelectedItemCount() {
        return this.selected_items.size();
    }

    /**
     * Keys come out in the array's ascending order, not the order they were selected: selecting 5
     * then 2 returns [2, 5].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> positions = new ArrayList<>(this.selected_items.size());
        for (int i = 0; i < this.selected_items.size(); i++) {
            positions.add(this.selected_items.keyAt(i));
        }
        return positions;
    }

    /**
     * path and position are captured at bind time, so click callbacks report the path and
     * position this row had when it was last bound.
     */
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final String path = this.items_list.get(position);
        File file = new File(path);
        String absolutePath = file.getAbsolutePath();
        Tools.displayImageOriginal(this.ctx, viewHolder.lyt_image, absolutePath);
        // The row shows only the last path segment, so a path ending in /pics/cat.jpg reads
        // cat.jpg.
        viewHolder.filename.setText(file.getName());
        viewHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ImagesAdapter.this.onClickListener != null) {
                    ImagesAdapter.this.onClickListener.onItemClick(view, path, position);
                }
            }
        });
        // Returns true only when a listener is present, so the press is consumed and no plain
        // click follows; without one it returns false.
        viewHolder.lyt_parent.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                if (ImagesAdapter.this.onClickListener != null) {
                    ImagesAdapter.this.onClickListener.onItemLongClick(view, path, position);
                    return true;
                } else {
                    return false;
                }
            }
        });
        toggleCheckedIcon(viewHolder, position);
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false));
    }

    public void removeData(int position) {
        this.items_list.remove(position);
        resetCurrentIndex();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Marks position as current, flips its selected state (deleting the key rather than storing
     * false), then rebinds that single row.
     */
    public void toggleSelection(int position) {
        // Set before notifyItemChanged so the rebind it triggers sees the marker;
        // toggleCheckedIcon then clears it.
        this.current_selected_idx = position;
        if (this.selected_items.get(position, false)) {
            this.selected_items.delete(position);
        } else {
            this.selected_items.put(position, true);
        }
        notifyItemChanged(position);
    }
}
