/*
 * Lists files by name, each with a check box, and collects the paths of ticked files. The ticked
 * set lives in the static OriginalViewHolder.checkCount, which the constructor resets, so it is
 * shared by every row and rebuilt from scratch for each adapter. Binding a row reads the set to
 * tick the box, and the box's listener adds or removes the path. A tap on the row goes to the
 * OnItemClickListener with the file at that position. Every row uses the item_merger layout.
 */
package com.pelveno.pdfreader.filereader.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.pelveno.pdfreader.filereader.R;

import java.io.File;
import java.util.ArrayList;

public class MergerAdapter extends RecyclerView.Adapter<ViewHolder> {
    private static final int AD_TYPE = 1;
    private static final int CONTENT_TYPE = 0;
    private Context ctx;
    /**
     * Replaced by the constructor with the caller's list, not a copy.
     */
    private ArrayList<File> items = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, File file, int i);
    }

    public static class OriginalViewHolder extends ViewHolder {
        /**
         * Static, so one list is shared by every row; each new MergerAdapter starts it empty.
         */
        public static ArrayList<String> checkCount;
        public TextView name;
        public View lyt_parent;
        CheckBox checkBox;

        public OriginalViewHolder(View view) {
            super(view);
            this.name = view.findViewById(R.id.tv_name);
            this.lyt_parent = view.findViewById(R.id.lyt_parent);
            this.checkBox = view.findViewById(R.id.checkbox);

        }
    }

    public MergerAdapter(Context context, ArrayList<File> items) {
        this.items = items;
        this.ctx = context;
        OriginalViewHolder.checkCount = new ArrayList<>();
    }

    public int getItemCount() {
        return this.items.size();
    }

    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof OriginalViewHolder) {
            final OriginalViewHolder originalViewHolder = (OriginalViewHolder) viewHolder;
            final File file = this.items.get(position);
            originalViewHolder.name.setText(file.getName());
            // Selecting the TextView lets a long name scroll as a marquee when the layout asks for
            // marquee ellipsizing.
            originalViewHolder.name.setSelected(true);
            originalViewHolder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (MergerAdapter.this.mOnItemClickListener != null) {
                        // Reads items when the tap happens, using the position captured at bind.
                        MergerAdapter.this.mOnItemClickListener.onItemClick(view, MergerAdapter.this.items.get(position), position);
                    }
                }
            });

            // A recycled row shows the tick of its new file; the old file's listener goes first,
            // so that setting the box does not change checkCount.
            originalViewHolder.checkBox.setOnCheckedChangeListener(null);
            originalViewHolder.checkBox.setChecked(OriginalViewHolder.checkCount.contains(file.getPath()));
            originalViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {


                    // Reads the box rather than isChecked; both give the new state. A user tick
                    // appends the path once, because binding detached the listener before
                    // setChecked.
                    if (originalViewHolder.checkBox.isChecked()) {
                        OriginalViewHolder.checkCount.add(file.getPath());
                        if (OriginalViewHolder.checkCount.size() > 1) {

                            // Logs the whole list once two or more paths are ticked.
                            Log.e("", "pathh: " + OriginalViewHolder.checkCount);

                        }
                    }
                    if (!originalViewHolder.checkBox.isChecked()) {

                        // ArrayList.remove(Object) drops the first equal path and does nothing if
                        // the path is absent.
                        OriginalViewHolder.checkCount.remove(file.getPath());
                    }
                }

            });

        }


    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is not consulted; every row is an OriginalViewHolder.
        return new OriginalViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_merger, viewGroup, false));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
