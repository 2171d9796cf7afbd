/*
 * Lists text files by name in a RecyclerView and passes each tap to a listener the caller
 * registers, together with the tapped File and its position. Every row uses the item_txt layout,
 * because getItemViewType is not overridden and so every row has view type 0.
 */
package com.pelveno.pdfreader.filereader.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.pdfreader.filereader.R;

import java.io.File;
import java.util.ArrayList;

public class TXTAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private  Context ctx;
    private OnItemClickListener mOnItemClickListener;

    private ArrayList<File> items = new ArrayList<>();

    private static final int CONTENT_TYPE = 0;
    private static final int AD_TYPE = 1;

    public TXTAdapter(Context ctx, ArrayList<File> items){
        // Keeps the caller's list itself, so the default empty list is replaced and changes the
        // caller makes show once the adapter is notified.
        this.items = items;
        this.ctx = ctx;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder always builds an OriginalViewHolder, so this check passes for every
        // row.
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder holder1 = (OriginalViewHolder) holder;
            final File data = items.get(position);
            holder1.name.setText(data.getName());
            // Selecting the name lets a marquee-ellipsized TextView scroll.
            holder1.name.setSelected(true);

            holder1.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the row is tapped, so it can be set after rows are
                    // bound; with no listener set, a tap does nothing.
                    if (mOnItemClickListener != null) {
                        // The file is looked up in items at tap time, using the position the row
                        // had when it was bound.
                        mOnItemClickListener.onItemClick(v, items.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_txt, parent, false);
        RecyclerView.ViewHolder vh = new OriginalViewHolder(v);
        return vh;

    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView menu;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_name);
            // menu is looked up, but binding sets neither text nor a listener on it.
            menu = v.findViewById ( R.id.textViewOptions );
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }


    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, File mFile, int pos);
    }

}
