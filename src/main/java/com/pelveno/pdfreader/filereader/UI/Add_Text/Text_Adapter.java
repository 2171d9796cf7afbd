/*
 * Adds a per-row entrance animation to TXTAdapter's text-file list; binding and click handling
 * stay in TXTAdapter.
 */
package com.pelveno.pdfreader.filereader.UI.Add_Text;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.pdfreader.filereader.Adapter.TXTAdapter;
import com.pelveno.pdfreader.filereader.UI.ZipToPDF.ItemAnimation;

import java.io.File;
import java.util.ArrayList;

/**
 * The text file list of Add_Text_Activity: TXTAdapter, with its rows brought in by the given
 * ItemAnimation type.
 */
public class Text_Adapter extends TXTAdapter {
    private final int animation_type;

    public interface OnItemClickListener extends TXTAdapter.OnItemClickListener {
    }

    public Text_Adapter(Context ctx, ArrayList<File> items, int animation_type) {
        super(ctx, items);
        this.animation_type = animation_type;
    }

    /**
     * The parent binds the row's file first, then ItemAnimation runs on the bound view with the
     * row's position and the type fixed at construction, so every bind, a recycled row's included,
     * calls it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ItemAnimation.animate(holder.itemView, position, animation_type);
    }
}
