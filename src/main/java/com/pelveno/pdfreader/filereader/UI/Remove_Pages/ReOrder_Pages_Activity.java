/*
 * Lets the user build a new page order from the bitmaps that the caller leaves in mImages. pages
 * holds 1-based page numbers, starting as 1..n, and each row shows the bitmap at its number minus
 * one. Move-up swaps a row with the one above it and remove drops the row; both edit pages and
 * then tell the adapter. Done encodes pages into the result intent and closes the screen, while
 * the up button closes it without setting a result.
 */
package com.pelveno.pdfreader.filereader.UI.Remove_Pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.pdfreader.filereader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the page images in mImages; the user moves pages up and removes them. Done returns
 * "result", the pages kept as 1-based numbers in their new order ("3,1,2"), and "SameFile", true
 * when every page is kept in its old place.
 */
public class ReOrder_Pages_Activity extends AppCompatActivity {
    /**
     * The page images, in page order, set before this screen starts.
     */
    public static List<Bitmap> mImages;

    /**
     * Holds page numbers, not positions: after page 3 is moved to the top it reads [3,1,2], and
     * mImages itself is never reordered.
     */
    private final ArrayList<Integer> pages = new ArrayList<>();

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ReOrder_Pages_Activity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reorder_pages);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // mImages must be set before this screen starts, because a null list throws here.
        for (int page = 1; page <= mImages.size(); page++) {
            pages.add(page);
        }
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new PageAdapter());
        findViewById(R.id.done).setOnClickListener(v -> returnResult());
    }

    private void returnResult() {
        StringBuilder result = new StringBuilder();
        // Starts false if any page was removed. For three kept pages [1,3,2] the loop turns it
        // false at i=1, since 3 != 2.
        boolean sameFile = pages.size() == mImages.size();
        for (int i = 0; i < pages.size(); i++) {
            // The numbers are joined by commas with no trailing separator, so [3,1,2] gives
            // "3,1,2". If every page is removed, the result is an empty string and SameFile is
            // false unless mImages is empty.
            result.append(i == 0 ? "" : ",").append(pages.get(i));
            sameFile &= pages.get(i) == i + 1;
        }
        setResult(RESULT_OK, new Intent().putExtra("result", result.toString()).putExtra("SameFile", sameFile));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PageAdapter extends RecyclerView.Adapter<PageHolder> {
        @Override
        public int getItemCount() {
            return pages.size();
        }

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reorder_page, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            int page = pages.get(position);
            holder.image.setImageBitmap(mImages.get(page - 1));
            holder.name.setText(getString(R.string.page_number, page));
            holder.moveUp.setOnClickListener(v -> {
                // The position is read at click time, not taken from the bind, because swaps move
                // rows without rebinding them and the bound position goes stale.
                int at = holder.getAdapterPosition();
                // The top row has nowhere to move, and NO_POSITION (-1) also fails this test.
                if (at > 0) {
                    Collections.swap(pages, at, at - 1);
                    notifyItemMoved(at, at - 1);
                }
            });
            holder.remove.setOnClickListener(v -> {
                int at = holder.getAdapterPosition();
                if (at != RecyclerView.NO_POSITION) {
                    pages.remove(at);
                    notifyItemRemoved(at);
                }
            });
        }
    }

    private static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final View moveUp;
        final View remove;

        PageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
            moveUp = view.findViewById(R.id.move_up);
            remove = view.findViewById(R.id.remove);
        }
    }
}
