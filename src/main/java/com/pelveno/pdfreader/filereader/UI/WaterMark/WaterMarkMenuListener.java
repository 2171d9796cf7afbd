/*
 * Shows the overflow popup for one file row. The adapter makes a new instance each time it binds a
 * file row, capturing the adapter, holder, file and position. A click inflates the files menu
 * anchored at that holder's menu view and hands the chosen item to WaterMarkPopupListener, which
 * reads these captured fields.
 */
package com.pelveno.pdfreader.filereader.UI.WaterMark;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.pdfreader.filereader.R;

import java.io.File;

class WaterMarkMenuListener implements View.OnClickListener {
    final WaterMark_Adapter adapter;
    final RecyclerView.ViewHolder holder;
    final File file;
    final int position;

    WaterMarkMenuListener(WaterMark_Adapter adapter, RecyclerView.ViewHolder holder, File file, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.file = file;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The cast needs an OriginalViewHolder, which holds because the adapter only attaches this
        // listener to file rows.
        PopupMenu popupMenu = new PopupMenu(v.getContext(), ((WaterMark_Adapter.OriginalViewHolder) holder).menu);
        popupMenu.inflate(R.menu.files_menu_options);
        popupMenu.setOnMenuItemClickListener(new WaterMarkPopupListener(this, v));
        popupMenu.show();
    }
}
