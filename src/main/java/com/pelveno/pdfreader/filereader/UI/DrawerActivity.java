/*
 * Main screen. On start it records three storage folders in static fields, creates the database
 * tables, builds a two-tab pager (Recent, then Bookmark) under a navigation drawer, and asks for
 * storage permission if writing is not yet granted. A tap on a drawer item closes the drawer,
 * flags PdfActivity.onback so the pages reload on return, and starts the screen that screenOf maps
 * the item id to.
 */
package com.pelveno.pdfreader.filereader.UI;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelveno.pdfreader.filereader.Adapter.PagerAdapter;
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.Fragments.BookmarkFragment;
import com.pelveno.pdfreader.filereader.Fragments.RecentFragment;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.Add_Text.Add_Text_Activity;
import com.pelveno.pdfreader.filereader.UI.BarCodeQrCode.BarCodeReader;
import com.pelveno.pdfreader.filereader.UI.Compress.Compress_PDF_Act;
import com.pelveno.pdfreader.filereader.UI.Extract_Text_PDF.Extract_text_pdf;
import com.pelveno.pdfreader.filereader.UI.ImageToPDF.Images_MainActivity;
import com.pelveno.pdfreader.filereader.UI.Merge.Merge_PDF_Act;
import com.pelveno.pdfreader.filereader.UI.PDFToImage.PdfToImage_Activity;
import com.pelveno.pdfreader.filereader.UI.Psswrd_Protection.ProtectFile_Activity;
import com.pelveno.pdfreader.filereader.UI.Psswrd_Protection.Remove_Password.Remove_Password_Act;
import com.pelveno.pdfreader.filereader.UI.Remove_Pages.Remove_pages_Acti;
import com.pelveno.pdfreader.filereader.UI.Search_Activity.Searh_Activity;
import com.pelveno.pdfreader.filereader.UI.WaterMark.WaterMark_Activity;
import com.pelveno.pdfreader.filereader.UI.Word_ToPDF.Word_toPDF_Activity;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;

/**
 * The start: the Recent and Bookmark pages, and a drawer whose menu opens every tool screen.
 */
public class DrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The folders that the list screens scan for files: the storage root, the app's default output
     * folder and Downloads; set before any screen opens.
     */
    public static File dir;
    public static File dirDefault;
    public static File dirDownloads;

    /**
     * Read and write are asked for together, though only write is checked before asking.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private DrawerLayout drawer;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dir = Environment.getExternalStorageDirectory();
        // dirDefault only wraps the path string from StringUtils; the folder is not created here.
        dirDefault = new File(StringUtils.getInstance().getDefaultStorageLocation());
        dirDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The tables are made here, before the two pages read them at once from two threads.
        new DBHelper(this).getWritableDatabase().close();
        setContentView(R.layout.activity_drawer);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the action bar's home button to the drawer; added as a drawer listener,
        // its icon follows the drawer as it slides.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Called after registering, syncState sets the icon to the drawer's current open or closed
        // state.
        drawerToggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // Pages are added in tab order: Recent first, Bookmark second.
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new RecentFragment(), getString(R.string.recent));
        pagerAdapter.addFragment(BookmarkFragment.newInstance(), getString(R.string.bookmark));
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        // The request goes out only when write access is missing, with request code 1; the pages
        // are already set up and do not wait for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first look so the home button opens or closes the drawer; other
        // items fall to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Closing the drawer before starting the screen means it is shut when the user comes back.
        drawer.closeDrawer(GravityCompat.START);
        // The pages reload when the user comes back, as after opening search from the Bookmark page.
        PdfActivity.onback = true;
        startActivity(new Intent(this, screenOf(item.getItemId())));
        return true;
    }

    /**
     * Twelve ids map to tool screens; any other id reaches the default branch and opens
     * Searh_Activity, so a menu item added without a case here opens search.
     */
    private static Class<?> screenOf(int itemId) {
        switch (itemId) {
            case R.id.nav_images_to_pdf:
                return Images_MainActivity.class;
            case R.id.nav_word_to_pdf:
                return Word_toPDF_Activity.class;
            case R.id.nav_scan:
                return BarCodeReader.class;
            case R.id.nav_merge:
                return Merge_PDF_Act.class;
            case R.id.nav_pdf_to_image:
                return PdfToImage_Activity.class;
            case R.id.nav_watermark:
                return WaterMark_Activity.class;
            case R.id.nav_compress:
                return Compress_PDF_Act.class;
            case R.id.nav_remove_pages:
                return Remove_pages_Acti.class;
            case R.id.nav_extract_text:
                return Extract_text_pdf.class;
            case R.id.nav_add_text:
                return Add_Text_Activity.class;
            case R.id.nav_add_password:
                return ProtectFile_Activity.class;
            case R.id.nav_remove_password:
                return Remove_Password_Act.class;
            default:
                return Searh_Activity.class;
        }
    }
}
