/*
 * Checks the launcher right after it starts: its two tabs, the storage folders it puts in
 * DrawerActivity's static fields, and the storage permissions it asks for. It then selects each
 * drawer item in menu order and records which screen opens.
 */
package com.pelveno.pdfreader.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.Menu;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelveno.pdfreader.filereader.UI.DrawerActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LauncherTest extends AppTest {

    @Test
    public void showsThePagesAndOpensEveryToolFromTheDrawer() throws Exception {
        TabLayout tabs = launcher.findViewById(R.id.tabs);
        assertEquals("Recent", tabs.getTabAt(0).getText());
        assertEquals("Bookmark", tabs.getTabAt(1).getText());
        // dir is the external storage root, and dirDefault is the folder that output() resolves
        // against.
        assertEquals(Environment.getExternalStorageDirectory(), DrawerActivity.dir);
        assertEquals(output(""), DrawerActivity.dirDefault);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(launcher).getLastRequestedPermission().requestedPermissions));

        Menu drawer = ((NavigationView) launcher.findViewById(R.id.nav_view)).getMenu();
        List<String> opened = new ArrayList<>();
        // Each item is passed straight to onNavigationItemSelected, and next() takes the screen it
        // started, which must not finish at once. The 13 names must follow the menu's order.
        for (int i = 0; i < drawer.size(); i++) {
            launcher.onNavigationItemSelected(drawer.getItem(i));
            Activity screen = next(launcher);
            assertFalse(screen.isFinishing());
            opened.add(screen.getClass().getSimpleName());
        }
        assertEquals(Arrays.asList("Searh_Activity", "Images_MainActivity", "Word_toPDF_Activity", "BarCodeReader",
                "Merge_PDF_Act", "PdfToImage_Activity", "WaterMark_Activity", "Compress_PDF_Act", "Remove_pages_Acti",
                "Extract_text_pdf", "Add_Text_Activity", "ProtectFile_Activity", "Remove_Password_Act"), opened);
    }
}
