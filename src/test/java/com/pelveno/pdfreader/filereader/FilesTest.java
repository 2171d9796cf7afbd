/*
 * Robolectric tests that drive the reader's file screens from the launcher and check what ends up
 * on disk, in the DBHelper tables and in the started intents. Most tests make PDFs in emulated
 * storage and open a screen through the drawer or directly. They then tap rows and popup menu
 * items and read back toasts, adapter counts, the next started activity or DBHelper cursors. The
 * Recent and Bookmark pages are reached through the static recyclerView fields of RecentFragment
 * and BookmarkFragment, so those fields must point at the launcher's current pages. Two tests swap
 * the AsyncTask executor to hold reloads back, and one registers DBHelper's static listeners.
 */
package com.pelveno.pdfreader.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelveno.pdfreader.filereader.Adapter.RecentAdapter;
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.DataModel.MyListData;
import com.pelveno.pdfreader.filereader.Fragments.BookmarkFragment;
import com.pelveno.pdfreader.filereader.Fragments.RecentFragment;
import com.pelveno.pdfreader.filereader.Listener.OnDatabaseChangedListener;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;
import com.pelveno.pdfreader.filereader.UI.Search_Activity.Searh_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilesTest extends AppTest {

    /**
     * Counts the file rows in a list whose adapter adds one extra item for each started run of
     * seven. For example, 3 items give 3 - (3 + 6) / 7 = 3 - 1 = 2 files, 8 items give 8 - 2 = 6,
     * and 0 items give 0.
     */
    private static int files(RecyclerView list) {
        return list.getAdapter().getItemCount() - (list.getAdapter().getItemCount() + 6) / 7;
    }

    @Test
    public void viewerShowsEveryPageAndTheHelpersWorkOnAPickedUri() throws Exception {
        // Three pages with the texts one, two and three; the viewer is started on its path and
        // titles itself with the file name.
        File file = pdf("Documents/three.pdf", "one", "two", "three");
        PdfActivity viewer = start(PdfActivity.class, file.getPath());
        assertEquals("three.pdf", viewer.getTitle());
        RecyclerView pages = viewer.findViewById(R.id.recyclerView);
        assertEquals(3, pages.getAdapter().getItemCount());
        // The pages are laid out so that the first child exists, and its bitmap is rendered at the
        // full display width.
        layout(pages);
        ImageView first = (ImageView) pages.getChildAt(0);
        assertEquals(launcher.getResources().getDisplayMetrics().widthPixels,
                ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

        // A FileProvider content Uri, like one a document picker returns; both name helpers must
        // give the same display name for it and for a plain file Uri.
        Uri picked = FileProvider.getUriForFile(launcher, "com.example.fileprovider", file);
        PdfActivity helper = new PdfActivity();
        assertEquals("three.pdf", helper.getFileNamee(picked, launcher));
        assertEquals("three.pdf", PdfActivity.getFileName(Uri.fromFile(file)));
        // The content is copied into the storage root under its display name, and the copy keeps
        // all three page texts.
        String copy = helper.getFilePathFromURI(launcher, picked);
        assertEquals(storage("three.pdf").getPath(), copy);
        assertEquals(Arrays.asList("one", "two", "three"), pageTexts(new File(copy)));
    }

    @Test
    public void searchListsFiltersAndOpensTheToolsDialog() throws Exception {
        // Two files in different folders; the All PDFs list gathers both, so files() counts 2.
        pdf("Download/alpha_s.pdf", "a");
        pdf("Documents/beta_s.pdf", "b");
        Searh_Activity search = fromDrawer(R.id.nav_all_pdf);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        assertEquals(2, files(list));

        // The upper-case query still keeps alpha_s.pdf, so matching ignores case; idle lets the
        // filter publish its result.
        find(search.getWindow().getDecorView(), SearchView.class).setQuery("ALPHA", false);
        idle();
        assertEquals(1, files(list));

        // Tapping a row opens a dialog of 12 tools with Split PDF at position 1, and clicking that
        // position starts the split screen.
        row(list, "alpha_s.pdf").performClick();
        AlertDialog tools = (AlertDialog) dialog();
        assertEquals(12, tools.getListView().getAdapter().getCount());
        assertEquals("Split PDF", tools.getListView().getAdapter().getItem(1));
        tools.getListView().performItemClick(null, 1, 1);
        Intent split = shadowOf(search).getNextStartedActivity();
        // Only the part after the last dot is compared, which holds whether the component's short
        // name is relative or fully qualified.
        assertEquals("GetImages_ForSplit", split.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The split screen is handed the absolute path of the tapped file.
        assertEquals(storage("Download/alpha_s.pdf").getPath(), split.getStringExtra("path"));
    }

    @Test
    public void fileListRowMenusBookmarkOnceAgainAfterRemovalShareAndDelete() throws Exception {
        File gamma = pdf("Download/gamma_s.pdf", "g");
        pdf("Download/delta_s.pdf", "d");
        Activity screen = null;
        RecyclerView list = null;
        // The same row menu is checked on the PDF to Image, Watermark and All PDFs screens; after
        // the loop, screen and list are left on All PDFs.
        for (int tool : new int[] {R.id.nav_pdf_to_image, R.id.nav_watermark, R.id.nav_all_pdf}) {
            screen = fromDrawer(tool);
            list = screen.findViewById(R.id.recyclerView);
            row(list, "gamma_s.pdf").findViewById(R.id.textViewOptions).performClick();
            popupItem("Bookmark");
            // A second Bookmark on the same file still reports success but leaves a single row in
            // the table.
            row(list, "gamma_s.pdf").findViewById(R.id.textViewOptions).performClick();
            popupItem("Bookmark");
            assertEquals("Added to Bookmark", ShadowToast.getTextOfLatestToast());
            assertEquals(1, new DBHelper(launcher).showBookmark().getCount());
            // Once the row is removed by name, the next tap adds it again, so the count goes back
            // to 1.
            new DBHelper(launcher).deleteBookmark("gamma_s.pdf", 0);
            row(list, "gamma_s.pdf").findViewById(R.id.textViewOptions).performClick();
            popupItem("Bookmark");
            assertEquals(1, new DBHelper(launcher).showBookmark().getCount());
            // The table is emptied again so the next screen in the loop starts with no bookmark.
            new DBHelper(launcher).deleteBookmark("gamma_s.pdf", 0);

            row(list, "gamma_s.pdf").findViewById(R.id.textViewOptions).performClick();
            // Share hands on a content Uri whose path mirrors the file's place under storage.
            popupItem("Share");
            assertEquals("content://com.example.fileprovider/storage/Download/gamma_s.pdf", sharedStream(screen));
        }

        // Delete removes the file from disk and its row from the All PDFs list, leaving
        // delta_s.pdf shown.
        row(list, "gamma_s.pdf").findViewById(R.id.textViewOptions).performClick();
        popupItem("Delete");
        assertFalse(gamma.exists());
        assertEquals(1, files(list));
    }

    /** The stream that the share chooser, started last from the screen, hands on as a PDF. */
    private static String sharedStream(Activity screen) {
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        // String.valueOf turns a missing stream into the text null, so a failed share shows up as
        // a plain mismatch.
        return String.valueOf(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theSecondRecentListOpensSharesAndRemovesEachRowItShows() throws Exception {
        DBHelper db = new DBHelper(launcher);
        ArrayList<MyListData> recents = new ArrayList<>();
        // Each file goes into the recent table and into the adapter's list at the same position,
        // 0, 1 and 2, so both start with three rows.
        for (String name : new String[] {"ra.pdf", "rb.pdf", "rc.pdf"}) {
            File file = pdf("Download/" + name, name);
            db.insertRecent(recents.size(), name, file.getPath());
            recents.add(new MyListData(recents.size(), name, file.getPath()));
        }
        // The list is built around a RecentAdapter and attached to the launcher at a fixed 480 by
        // 800 size so that its rows get laid out.
        RecyclerView list = new RecyclerView(launcher);
        list.setLayoutManager(new LinearLayoutManager(launcher));
        list.setAdapter(new RecentAdapter(launcher, recents));
        launcher.addContentView(list, new ViewGroup.LayoutParams(480, 800));

        // Tapping a row starts a viewer with the file's absolute path.
        row(list, "ra.pdf").performClick();
        assertEquals(storage("Download/ra.pdf").getPath(), shadowOf(launcher).getNextStartedActivity().getStringExtra("path"));
        row(list, "ra.pdf").findViewById(R.id.textViewOptions).performClick();
        popupItem("Share");
        assertEquals("content://com.example.fileprovider/storage/Download/ra.pdf", sharedStream(launcher));

        // Removing rb.pdf and rc.pdf takes them out of both the adapter and the table, leaving one
        // row in each.
        row(list, "rb.pdf").findViewById(R.id.textViewOptions).performClick();
        popupItem("Remove from Recent");
        row(list, "rc.pdf").findViewById(R.id.textViewOptions).performClick();
        popupItem("Remove from Recent");
        assertEquals(1, list.getAdapter().getItemCount());
        // ra.pdf must still be found as a row after the two removals.
        row(list, "ra.pdf");
        Cursor left = db.showRecent();
        left.moveToFirst();
        // Column 1 of the recent cursor holds the title that was given to insertRecent.
        assertEquals("ra.pdf", left.getString(1));
        assertEquals(1, left.getCount());
    }

    /** Opens the file with "View PDF" from All PDFs, then comes back to the launcher. */
    private void viewFromAllPdfs(String name) throws Exception {
        Searh_Activity search = fromDrawer(R.id.nav_all_pdf);
        row(search.findViewById(R.id.recyclerView), name).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        // The viewer that the dialog started is titled with the file name.
        PdfActivity viewer = next(search);
        assertEquals(name, viewer.getTitle());
        backToLauncher();
    }

    @Test
    public void recentPageShowsOpenedFilesAndItsMenuBookmarksDeletesSharesAndEachComesBack() throws Exception {
        pdf("Download/recent_r.pdf", "r1", "r2");
        // Viewing the same file twice leaves one recent row, not two.
        viewFromAllPdfs("recent_r.pdf");
        viewFromAllPdfs("recent_r.pdf");

        assertEquals(1, files(RecentFragment.recyclerView));
        RecyclerView recent = RecentFragment.recyclerView;
        row(recent, "recent_r.pdf").performClick();
        assertEquals(storage("Download/recent_r.pdf").getPath(),
                shadowOf(launcher).getNextStartedActivity().getStringExtra("path"));
        backToLauncher();

        // Bookmarking twice from the Recent page still ends in a single bookmark, which the
        // Bookmark page then lists.
        for (int i = 0; i < 2; i++) {
            row(recent, "recent_r.pdf").findViewById(R.id.textViewOptions).performClick();
            popupItem("Bookmark");
        }
        assertEquals("Added to Bookmark", ShadowToast.getTextOfLatestToast());
        row(BookmarkFragment.recyclerView, "recent_r.pdf").findViewById(R.id.textViewOptions).performClick();
        // Removing from the Bookmark page empties the table, and the Recent menu can add the
        // bookmark back.
        popupItem("Remove Bookmark");
        assertEquals(0, new DBHelper(launcher).showBookmark().getCount());
        row(recent, "recent_r.pdf").findViewById(R.id.textViewOptions).performClick();
        popupItem("Bookmark");
        assertEquals(1, new DBHelper(launcher).showBookmark().getCount());

        row(recent, "recent_r.pdf").findViewById(R.id.textViewOptions).performClick();
        popupItem("Share");
        assertEquals("content://com.example.fileprovider/storage/Download/recent_r.pdf", sharedStream(launcher));
        backToLauncher();
        // Back on the launcher after sharing, the Bookmark page still shows its one row.
        assertEquals(1, files(BookmarkFragment.recyclerView));

        row(recent, "recent_r.pdf").findViewById(R.id.textViewOptions).performClick();
        // Remove from Recent empties the Recent page with a toast, and viewing the file again
        // brings the row back.
        popupItem("Remove from Recent");
        assertEquals(0, files(RecentFragment.recyclerView));
        assertEquals("Removed from Recent", ShadowToast.getTextOfLatestToast());
        viewFromAllPdfs("recent_r.pdf");
        row(RecentFragment.recyclerView, "recent_r.pdf");

        // On the PDF to Image and Watermark lists, tapping a file counts as opening it. A file
        // that is already recent is not added twice, and one removed from Recent comes back.
        for (int tool : new int[] {R.id.nav_pdf_to_image, R.id.nav_watermark}) {
            tapFrom(tool, "recent_r.pdf");
            assertEquals(1, files(RecentFragment.recyclerView));
            row(RecentFragment.recyclerView, "recent_r.pdf").findViewById(R.id.textViewOptions).performClick();
            popupItem("Remove from Recent");
            tapFrom(tool, "recent_r.pdf");
            assertEquals(1, files(RecentFragment.recyclerView));
        }
    }

    /** Taps the file's row on a list screen from the drawer, then comes back to the launcher. */
    private void tapFrom(int tool, String name) throws Exception {
        row(fromDrawer(tool).findViewById(R.id.recyclerView), name).performClick();
        backToLauncher();
    }

    @Test
    public void bookmarkPageOpensRemovesSharesSwitchesLayoutAndSearches() throws Exception {
        File file = pdf("Download/marked_b.pdf", "m");
        // The bookmark is written straight to the table; idle lets the page reload before the
        // pager turns to its second page, the Bookmark page.
        new DBHelper(launcher).insertBookmark(1, file.getName(), file.getPath());
        idle();
        ((ViewPager) launcher.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        RecyclerView bookmarks = BookmarkFragment.recyclerView;

        row(bookmarks, "marked_b.pdf").performClick();
        assertEquals(file.getPath(), shadowOf(launcher).getNextStartedActivity().getStringExtra("path"));
        backToLauncher();
        row(BookmarkFragment.recyclerView, "marked_b.pdf").findViewById(R.id.textViewOptions).performClick();
        popupItem("Share");
        assertEquals("content://com.example.fileprovider/storage/Download/marked_b.pdf", sharedStream(launcher));
        backToLauncher();
        assertEquals(1, files(BookmarkFragment.recyclerView));
        // A full stop and restart of the launcher must not add the row a second time.
        launcherController.pause().stop().restart().start().resume();
        idle();
        assertEquals(1, files(BookmarkFragment.recyclerView));

        // The Grid action item switches the Bookmark list to a grid layout.
        actionItem("Grid").performClick();
        assertTrue(BookmarkFragment.recyclerView.getLayoutManager() instanceof GridLayoutManager);

        // A reload reads the bookmarks into a list of its own: the list shown stays as it is
        // until the reload hands its list over.
        List<Runnable> reload = new ArrayList<>();
        // Reload tasks are queued instead of run, so the test decides when their background work
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(reload::add);
        new DBHelper(launcher).insertBookmark(2, "second_b.pdf", file.getPath());
        int shown = BookmarkFragment.recyclerView.getAdapter().getItemCount();
        // The adapter count is taken before the queued work runs and is compared again after it,
        // before idle.
        reload.forEach(Runnable::run);
        assertEquals(shown, BookmarkFragment.recyclerView.getAdapter().getItemCount());
        idle();
        // After idle, both bookmarks are shown.
        assertEquals(2, files(BookmarkFragment.recyclerView));
        // Tasks run at once again, so the reload after this delete finishes within idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new DBHelper(launcher).deleteBookmark("second_b.pdf", 2);
        idle();
        // The Search action item starts Searh_Activity from the launcher.
        actionItem("Search").performClick();
        assertEquals(Searh_Activity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        row(BookmarkFragment.recyclerView, "marked_b.pdf").findViewById(R.id.textViewOptions).performClick();
        // Remove Bookmark clears both the page and the table.
        popupItem("Remove Bookmark");
        assertEquals(0, files(BookmarkFragment.recyclerView));
        assertEquals(0, new DBHelper(launcher).showBookmark().getCount());
    }

    @Test
    public void pagesGoneWithTheLauncherHearNoMoreChangesAndDropAPendingReload() {
        // Reloads are held in a queue so that one is still pending when the launcher is destroyed.
        List<Runnable> reload = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(reload::add);
        DBHelper db = new DBHelper(launcher);
        db.insertBookmark(0, "gone_a.pdf", "/gone_a.pdf");
        launcherController.pause().stop().destroy();
        // The pending reload runs after the pages are gone; this and the idle only need to finish
        // without throwing.
        reload.forEach(Runnable::run);
        idle();

        // Changes made after the launcher is gone still reach the tables: gone_b.pdf takes the
        // place of gone_a.pdf among the bookmarks, and the recent row comes and goes.
        db.insertBookmark(1, "gone_b.pdf", "/gone_b.pdf");
        db.deleteBookmark("gone_a.pdf", 0);
        db.insertRecent(2, "gone_c.pdf", "/gone_c.pdf");
        db.deleteRecent("gone_c.pdf", 2);
        idle();
        assertEquals(1, db.showBookmark().getCount());
        assertEquals(0, db.showRecent().getCount());
    }

    /**
     * Finds the toolbar action whose content description is title. Views with that text that are
     * not ActionMenuItemView are passed over, and no match fails the test.
     */
    private View actionItem(String title) {
        List<View> items = new ArrayList<>();
        // findViewsWithText takes an ArrayList, which items is.
        launcher.getWindow().getDecorView().findViewsWithText((ArrayList<View>) items, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View item : items) {
            if (item instanceof ActionMenuItemView) {
                return item;
            }
        }
        throw new AssertionError("no action item " + title);
    }

    @Test
    public void dbHelperKeepsRowsByTitleAndTellsEachChangeToItsListener() {
        List<String> heard = new ArrayList<>();
        // Each callback records its name and arguments, so the order of notices can be compared as
        // one list.
        OnDatabaseChangedListener listener = new OnDatabaseChangedListener() {
            @Override
            public void onBookmarkAdded(int position) {
                heard.add("bookmarkAdded " + position);
            }

            @Override
            public void onRecentAdded(int position) {
                heard.add("recentAdded " + position);
            }

            @Override
            public void bookmarkDeleted(String name, int position) {
                heard.add("bookmarkDeleted " + name + " " + position);
            }

            @Override
            public void OnFileDeleted(int position) {
                heard.add("fileDeleted " + position);
            }

            @Override
            public void onRecentDeleted(int position) {
                heard.add("recentDeleted " + position);
            }
        };
        // Four static setters each register the same listener.
        DBHelper.setOnDatabaseChangedListener(listener);
        DBHelper.setMonBookmarkAdded(listener);
        DBHelper.setMonRecentDeleted(listener);
        DBHelper.setOnFileDeleted(listener);
        DBHelper db = new DBHelper(launcher);

        db.insertRecent(1, "a.pdf", "/x/a.pdf");
        // A second recent row with the same title but a different path.
        db.insertRecent(2, "a.pdf", "/y/a.pdf");
        db.insertRecent(3, "b.pdf", "/x/b.pdf");
        db.insertBookmark(4, "a.pdf", "/x/a.pdf");
        // One deleteRecent by title leaves no a.pdf row, even though it was inserted twice with
        // different paths.
        db.deleteRecent("a.pdf", 5);
        db.deleteBookmark("a.pdf", 6);
        db.InterfaceDelete(7);

        // Each position given to a call comes back to the listener unchanged, and the notices
        // arrive in call order without any idle.
        assertEquals(Arrays.asList("recentAdded 1", "recentAdded 2", "recentAdded 3", "bookmarkAdded 4",
                "recentDeleted 5", "bookmarkDeleted a.pdf 6", "fileDeleted 7"), heard);
        android.database.Cursor recents = db.showRecent();
        assertEquals(1, recents.getCount());
        recents.moveToFirst();
        assertEquals("b.pdf", recents.getString(1));
        assertEquals(0, db.showBookmark().getCount());
    }
}
