package com.pelveno.pdfreader.filereader.Fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelveno.pdfreader.filereader.Adapter.AdAdapters.BookmarkAdAdapter;
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.DataModel.MyListData;
import com.pelveno.pdfreader.filereader.Listener.OnDatabaseChangedListener;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;
import com.pelveno.pdfreader.filereader.UI.Search_Activity.Searh_Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows bookmarks with banner ads mixed into one list, and rebuilds that list whenever DBHelper
 * reports a bookmark change.
 */
public class BookmarkFragment extends Fragment implements OnDatabaseChangedListener {


    DBHelper dbHelper;
    public static RecyclerView recyclerView;
    public static  BookmarkAdAdapter adapter;
    LinearLayoutManager layoutManager;


    /**
     * Holds both MyListData rows and AdView items. Ads sit only at indices that are multiples of
     * ITEMS_PER_AD.
     */
    private List<Object> recyclerViewItems = new ArrayList<>();

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mFileViewerAdapter;


    public final static int ITEMS_PER_AD = 7;

    private  void addBannerAds() {
        // Loop through the items array and place a new banner ad in every ith position in
        // the items List.
        for (int i = 0; i <= recyclerViewItems.size(); i += ITEMS_PER_AD) {
            final AdView adView = new AdView(getContext());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getString(R.string.ad_id_banner));

            recyclerViewItems.add(i, adView);
        }
    }

    private void loadBannerAds() {
        // Load the first banner ad in the items list (subsequent ads will be loaded automatically
        // in sequence).
        loadBannerAd(0);
    }

    /**
     * Loads ads one after another through the listener. index must hit an ad slot as placed by
     * addBannerAds, otherwise this throws. Recursion ends once index passes the list end.
     */
    private  void loadBannerAd(final int index) {

        if (index >= recyclerViewItems.size()) {
            return;
        }

        Object item = recyclerViewItems.get(index);
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a banner ad ad.");
        }

        final AdView adView = (AdView) item;

        // Set an AdListener on the AdView to wait for the previous banner ad
        // to finish loading before loading the next ad in the items list.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The previous banner ad loaded successfully, call this method again to
                // load the next ad in the items list.
                loadBannerAd(index + ITEMS_PER_AD);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The previous banner ad failed to load. Call this method again to load
                // the next ad in the items list.
                Log.e("MainActivity", "The previous banner ad failed to load. Attempting to"
                        + " load the next banner ad in the items list.");
                // A failed ad still advances the chain so later ads are loaded.
                loadBannerAd(index + ITEMS_PER_AD);
            }
        });

        // Load the banner ad.
        adView.loadAd(new AdRequest.Builder().build());
    }



    public static BookmarkFragment newInstance() {

        BookmarkFragment fragment = new BookmarkFragment();
        return fragment;
    }


    /**
     * Reads the bookmarks off the UI thread into a list of its own, which the adapter shown meanwhile
     * never sees; on the UI thread, once the page is still there, that list gets its banners and
     * becomes the page's list.
     */
    private final class LongOperation extends AsyncTask<Void, Void, String> {
        private final List<Object> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... voids) {

            // loadData clears and refills the list, so it must run before ads are inserted or the
            // ads would be wiped.
            loadData(items);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (!isAdded()) {
                return;
            }
            recyclerViewItems = items;
            addBannerAds();
            // Load the banner ads.
            loadBannerAds();
            setupAdapter();

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    int gridToggle = 0;

    MenuItem menuItem;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_grid, menu);

        menuItem = menu.findItem(R.id.item_grid);
        super.onCreateOptionsMenu(menu, inflater);
    }






    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);

        dbHelper = new DBHelper(getContext());


        recyclerView = view.findViewById(R.id.recyclerView);

        List<MyListData> data = new ArrayList<>();


        // DBHelper keeps this fragment statically, replacing any earlier listener.
        DBHelper.setOnDatabaseChangedListener(this);
        DBHelper.setMonBookmarkAdded(this);
        new LongOperation().execute();


        return view;

    }


    public void loadData(List<Object> recyclerViewItems) {


        recyclerViewItems.clear();

        Cursor listdata = dbHelper.showBookmark();

        // Columns 0..2 are POSITION, TITLE, PATH in the order DBHelper created them.
        if (listdata.getCount() != 0) {

            while (listdata.moveToNext()) {

                recyclerViewItems.add(new MyListData( listdata.getInt(0),listdata.getString(1),listdata.getString(2)));

            }

        }
        listdata.close();

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_searh) {
            PdfActivity.onback = true;
            Intent intent = new Intent(getContext(), Searh_Activity.class);
            startActivity(intent);

            return true;
        } else if (item.getItemId() == R.id.item_grid) {

            // gridToggle alternates between 0 and 1. Even means the list layout is showing, so
            // switch to a two-column grid.
            if (gridToggle % 2 == 0) {

                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                // The span lookup reads mFileViewerAdapter, which is only set once setupAdapter
                // has run.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // view type 0 takes one column, view type 1 spans both
                        switch(mFileViewerAdapter.getItemViewType(position)) {
                            case 0:
                                return 1;
                            case 1:
                                return 2;
                            default:
                                return -1;
                        }
                    }
                });

                recyclerView.setLayoutManager(gridLayoutManager);
                menuItem.setIcon(getResources().getDrawable(R.drawable.list));
                gridToggle++;
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                menuItem.setIcon(getResources().getDrawable(R.drawable.grid));

                gridToggle--;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);


    }



    /**
     * Rebuilds the whole list instead of inserting at addedPosition.
     */
    @Override
    public void onBookmarkAdded(int addedPosition) {

        Cursor cursor = dbHelper.showBookmark();
        BookmarkAdAdapter.recyclerViewItems.clear();
        recyclerViewItems.clear();

        // A count of 0 and a successful moveToFirst exclude each other, so exactly one reload
        // starts.
        if (cursor.getCount() == 0) {

            Log.e("", "no: " + cursor.getCount());
            new LongOperation().execute();

        }

        if (cursor.moveToFirst()) {
             new LongOperation().execute();
        }
        cursor.close();


        Toast.makeText(getContext(), "Bookmark Added", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void bookmarkDeleted(String name, int delposition) {

        Cursor cursor = dbHelper.showBookmark();

        BookmarkAdAdapter.recyclerViewItems.clear();
        recyclerViewItems.clear();

        // As in onBookmarkAdded, exactly one of the two branches starts a reload.
        if (cursor.getCount() == 0) {

            Log.e("", "no: " + cursor.getCount());

            new LongOperation().execute();

        }
        if (cursor.moveToFirst()) {

            new LongOperation().execute();

        }
        cursor.close();


        Toast.makeText(getContext(), "Removed from Bookmarks", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // DBHelper keeps its listeners statically; a page that is gone is told nothing more.
        DBHelper.setOnDatabaseChangedListener(null);
        DBHelper.setMonBookmarkAdded(null);
        for (Object ad : recyclerViewItems) {
            if (ad instanceof AdView) {
                ((AdView) ad).destroy();
            }
        }
    }

    @Override
    public void onRecentAdded(int addedPosition) {
    }

    @Override
    public void OnFileDeleted(int deletedPosition) {

    }

    @Override
    public void onRecentDeleted(int deletedPosition) {
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before opening search. It is cleared here so only the first resume after
        // returning reloads; the list is kept while the page is away, so any other return shows
        // it as it was.
        if (PdfActivity.onback){
            recyclerViewItems.clear();
            new LongOperation().execute();
            PdfActivity.onback = false;
        }
    }

    /**
     * Always resets to the vertical list layout, and the grid toggle and its icon with it.
     */
    void setupAdapter() {
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        gridToggle = 0;
        if (menuItem != null) {
            menuItem.setIcon(getResources().getDrawable(R.drawable.grid));
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mFileViewerAdapter = new BookmarkAdAdapter(getActivity(),layoutManager, recyclerViewItems);
        recyclerView.setAdapter(mFileViewerAdapter);

    }

}
