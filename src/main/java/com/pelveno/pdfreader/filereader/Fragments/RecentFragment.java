package com.pelveno.pdfreader.filereader.Fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveno.pdfreader.filereader.Adapter.AdAdapters.RecentAdAdapter;
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.DataModel.MyListData;
import com.pelveno.pdfreader.filereader.Listener.OnDatabaseChangedListener;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.Utils.BannerAds;

import java.util.ArrayList;
import java.util.List;

/**
 * The Recent page, BookmarkFragment's twin: the recent entries (DBHelper.showRecent) with banner
 * rows in RecentAdAdapter. It reloads each time the page comes back into view, so that files
 * opened elsewhere show, and when an entry is deleted (DBHelper.setMonRecentDeleted).
 */
public class RecentFragment extends Fragment implements OnDatabaseChangedListener {
    public static RecyclerView recyclerView;
    private DBHelper dbHelper;
    private LinearLayoutManager layoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);
        dbHelper = new DBHelper(getContext());
        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DBHelper.setMonRecentDeleted(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    void loadData() {
        List<Object> items = new ArrayList<>();
        try (Cursor cursor = dbHelper.showRecent()) {
            // Columns 0..2 are POSITION, TITLE, PATH in the order DBHelper created them.
            while (cursor.moveToNext()) {
                items.add(new MyListData(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        recyclerView.setAdapter(new RecentAdAdapter(getActivity(), layoutManager, BannerAds.addAndLoad(getContext(), items)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // As BookmarkFragment: a page that is gone is told of no more deletes.
        DBHelper.setMonRecentDeleted(null);
    }

    @Override
    public void onRecentDeleted(int deletedPosition) {
        loadData();
        Toast.makeText(getContext(), "Removed from Recent", Toast.LENGTH_SHORT).show();
    }
}
