/*
 * Shows a list of File objects in a RecyclerView, one row per file with its index and name, and
 * passes row taps to the listener set through setOnItemClickListener. A row is animated only the
 * first time a position higher than any earlier one is bound, and lastPosition records that
 * highest position. After the list's scroll state first changes, on_attach becomes false and later
 * animations pass -1 to ItemAnimation instead of the row's position.
 */
package com.pelveno.pdfreader.filereader.UI.Word_ToPDF;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.ZipToPDF.ItemAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Word_Adapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list itself, so rows reflect that
     * same list object.
     */
    private List<File>items=new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private Context ctx;
    private int animation_type=0;
    /**
     * Starts at -1 so that position 0 is the first one animated.
     */
    private int lastPosition=-1;
    /**
     * Starts true and is only ever cleared, by the scroll listener added when the adapter is
     * attached.
     */
    private boolean on_attach=true;

    public interface OnItemClickListener {
        void onItemClick (View view, File obj, int position);
    }

    public void setOnItemClickListener (OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener=mItemClickListener;
    }

    public Word_Adapter(Context context, List<File>objectslIst, int animation_type) {
        this.items=objectslIst;
        this.ctx=context;
        this.animation_type=animation_type;
    }

    private void setAnimation (View viewToAnimate,int position)
    {
        // Rebinding a lower position skips the animation. For example, after positions 0 to 5 are
        // bound, scrolling back to 3 shows it unanimated.
        if (position>lastPosition)
        {
            ItemAnimation.animate(viewToAnimate,on_attach?position:-1,animation_type);
            lastPosition=position;
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView (RecyclerView recyclerView)
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged (RecyclerView recyclerView, int newState)
            {
                // Any scroll state change, including the first drag, clears the flag for the rest
                // of this adapter's life.
                on_attach=false;
                super.onScrollStateChanged(recyclerView,newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder (@NonNull final RecyclerView.ViewHolder viewHolder, final int position)
    {
        Log.e("onBindViewHolder","onBindViewHolder : "+position);
        // onCreateViewHolder only ever builds OriginalViewHolder, so every holder from this
        // adapter passes this check.
        if (viewHolder instanceof OriginalViewHolder)
        {
            final OriginalViewHolder view=(OriginalViewHolder)viewHolder;
            final File p=items.get(position);
            // The index is zero-based, so the first row reads like "0 | report.docx".
            view.name.setText(position+" | "+p.getName());
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view)
                {
                    if (mOnItemClickListener!=null)
                    {
                        // Uses the position captured when the row was bound and reads the item
                        // from the current list at click time.
                        mOnItemClickListener.onItemClick(view,items.get(position),position);
                    }
                }
            });
            setAnimation(view.itemView,position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType)
    {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.word_item,parent,false);
        return new OriginalViewHolder(view);
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public View lyt_parent;

        public OriginalViewHolder(View view)
        {
            super(view);
            name = view.findViewById(R.id.filename);
            lyt_parent = view.findViewById(R.id.lyt_parent);

        }
    }

}
