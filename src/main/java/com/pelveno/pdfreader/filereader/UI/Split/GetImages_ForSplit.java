/*
 * Renders each page of a PDF, whose name and path come in as Intent extras, to a PNG in a folder
 * under the public DCIM directory. The work runs on a background task that leaves out all-white
 * pages, and the images then appear in a three-column grid. A long press starts an action mode
 * over the selection. From it the user can delete the image files, share them, select all, or name
 * a new PDF that a second background task builds from the chosen images with iText. Once that PDF
 * exists, the convert button records it in the recent list and opens it. The rendered PNGs are
 * deleted when the activity is destroyed.
 */
package com.pelveno.pdfreader.filereader.UI.Split;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.pelveno.pdfreader.filereader.Adapter.ImagesAdapter;
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.PDFToImage.Tools;
import com.pelveno.pdfreader.filereader.UI.PDFToImage.View_Image_Activity;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GetImages_ForSplit extends AppCompatActivity {

    /**
     * Paths of the files gathered for sharing; collectSelectedUris appends to it on each run and
     * the shown code never empties it.
     */
    List<String> sharedPaths;

    /**
     * Content URIs handed to the share chooser; collectSelectedUris rebuilds it and share empties
     * it once the chooser has started.
     */
    List<Uri> shareUris;

    /**
     * Created only in initComponent after splitting ends, so every selection and delete path
     * depends on the splitting task having finished.
     */
    private ImagesAdapter mAdapter;

    String pdfName;

    String pdfPath;

    /**
     * Set inside the render loop only when a non-blank page is saved, so it stays null if every
     * page is blank.
     */
    String dcimPath;
    /**
     * Page count from the renderer; it is the divisor for split progress and gates the result
     * toast.
     */
    int pageCount;
    /**
     * Created in CreatingPdf.onPreExecute and dismissed in its onPostExecute.
     */
    Dialog loadingDialog;
    /**
     * Path of the item at the first index of the selection list, set by startCreatingPdf.
     */
    String selectedImagePath;

    /**
     * Built in onCreate; onBackPressed reads it, so it must exist before the first back press.
     */
    InterstitialAd interstitialAd;

    /**
     * Opens the written PDF; CreatingPdf enables and labels it only after a successful write.
     */
    Button convertButton;

    /**
     * Absolute paths of the PNGs written by SplittingPDF, in page order; this list is handed to
     * the adapter and cleaned up in onDestroy.
     */
    List<String> imagePaths;

    /**
     * Non-null only while the selection action mode is open; onDestroyActionMode resets it to
     * null.
     */
    private ActionMode actionMode;

    private ActionModeCallback actionModeCallback;

    /**
     * File name typed in the name dialog; it is placed between the storage path and ".pdf" for the
     * output file.
     */
    private String m_Text = "";

    AdView adView;
    private RecyclerView recyclerView;
    /**
     * Stays null until a PDF has been written, and the convert button does nothing while it is
     * null.
     */
    File pdfFile = null;

    /**
     * Returns true for a null bitmap, or when every pixel is opaque white. The scan stops at the
     * first pixel that differs, so a fully white 612x792 page costs 484,704 getPixel calls.
     */
    private static boolean bitmapIsBlankOrWhite(Bitmap bitmap) {
        if (bitmap == null) {
            return true;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Any pixel other than opaque white, even a transparent one, makes the page count
                // as not blank.
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Walks the selection list from its end. When positions are listed in ascending order, the
     * higher ones are removed first, so the lower indices still point at the same items.
     */
    private void deleteSelectedImages() {
        List<Integer> selectedItems = this.mAdapter.getSelectedItems();
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            // The file goes first because removeHardData looks up the path by position, which must
            // happen before removeData drops that entry.
            removeHardData(selectedItems.get(i));
            this.mAdapter.removeData(selectedItems.get(i));
        }
        Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show();
        this.mAdapter.notifyDataSetChanged();
    }

    private void displayInterstitial() {
        this.interstitialAd.show();
    }

    /**
     * Starts the action mode on the first selection only; toggleSelection updates actionMode, so
     * the mode must exist before it runs.
     */
    private void enableActionMode(int position) {
        if (this.actionMode == null) {
            this.actionMode = startSupportActionMode(this.actionModeCallback);
        }
        toggleSelection(position);
    }

    /**
     * Called from SplittingPDF.onPostExecute, so the adapter receives the images only after every
     * page has been written.
     */
    private void initComponent() {
        this.recyclerView = findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        this.recyclerView.setHasFixedSize(true);
        this.mAdapter = new ImagesAdapter(this, this.imagePaths);
        this.recyclerView.setAdapter(this.mAdapter);
        this.mAdapter.setOnClickListener(new ImagesAdapter.OnClickListener() {
            @Override
            public void onItemClick(View view, String path, int position) {
                // While any item is selected, a tap changes the selection instead of opening the
                // image viewer.
                if (GetImages_ForSplit.this.mAdapter.getSelectedItemCount() > 0) {
                    GetImages_ForSplit.this.enableActionMode(position);
                    return;
                }
                Intent intent = new Intent(GetImages_ForSplit.this, View_Image_Activity.class);
                intent.putExtra("path", path);
                GetImages_ForSplit.this.startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, String path, int position) {
                GetImages_ForSplit.this.enableActionMode(position);
            }
        });
        // The callback is first needed when enableActionMode runs, which can only happen from an
        // adapter click after this setup.
        this.actionModeCallback = new ActionModeCallback();
    }

    /**
     * Loads one interstitial ad; closing it finishes the activity, and that is how a back press
     * completes when the ad was shown.
     */
    private void loadInterstitial() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getResources().getString(R.string.ad_id_Interstitial));
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                GetImages_ForSplit.this.finish();
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Asks before deleting. Accept deletes the selected files and ends the given mode; decline
     * only dismisses and keeps the selection.
     */
    private void showdeletedialog(final ActionMode mode) {
        final Dialog dialog = new Dialog(this);
        // FEATURE_NO_TITLE has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_diaog);
        dialog.setCancelable(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // The params are applied after show().
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ((TextView) dialog.findViewById(R.id.tv_content)).setMovementMethod(LinkMovementMethod.getInstance());
        dialog.findViewById(R.id.bt_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                GetImages_ForSplit.this.deleteSelectedImages();
                mode.finish();
            }
        });
        dialog.findViewById(R.id.bt_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Toggles one position and refreshes the mode title with the count, for example "3".
     * Deselecting the last item ends the mode instead, and onDestroyActionMode then clears the
     * selection.
     */
    private void toggleSelection(int position) {
        this.mAdapter.toggleSelection(position);
        int selectedItemCount = this.mAdapter.getSelectedItemCount();
        if (selectedItemCount == 0) {
            this.actionMode.finish();
            return;
        }
        this.actionMode.setTitle(String.valueOf(selectedItemCount));
        this.actionMode.invalidate();
    }

    /**
     * Collects the name for the new PDF; OK stores it and starts the build right away. An empty
     * entry is not rejected, so the output is then named just ".pdf" under the storage path.
     */
    void showSplitNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Name File.");
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(editText);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                GetImages_ForSplit.this.m_Text = editText.getText().toString();
                GetImages_ForSplit.this.startCreatingPdf();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    /**
     * If an ad is loaded, it is shown and onAdClosed finishes the activity; otherwise the activity
     * finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (this.interstitialAd.isLoaded()) {
            displayInterstitial();
        } else {
            finish();
        }
    }

    /**
     * PdfRenderer needs API 21, hence the annotation.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_get_images__for_split);
        // Both lists must exist before SplittingPDF runs, because doInBackground appends to
        // imagePaths.
        this.imagePaths = new ArrayList<>();
        this.sharedPaths = new ArrayList<>();

        this.convertButton = findViewById(R.id.convert);


        this.convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts once a PDF has been written. The recent list is matched on the name in
                // column 1 alone, so repeat taps add no duplicate, and a file with the same name
                // in another folder is not added either.
                if (GetImages_ForSplit.this.pdfFile != null) {
                    DBHelper dBHelper = new DBHelper(GetImages_ForSplit.this);
                    List<String> recentNames = new ArrayList<>();
                    Cursor cursor = dBHelper.showRecent();
                    if (cursor.getCount() != 0) {
                        while (cursor.moveToNext()) {
                            recentNames.add(cursor.getString(1));
                        }
                    }
                    cursor.close();
                    if (!recentNames.contains(GetImages_ForSplit.this.pdfFile.getName())) {
                        dBHelper.insertRecent(0, GetImages_ForSplit.this.pdfFile.getName(), GetImages_ForSplit.this.pdfFile.getPath());
                    }
                    dBHelper.close();
                    Intent intent = new Intent(GetImages_ForSplit.this, PdfActivity.class);
                    intent.putExtra("name", GetImages_ForSplit.this.pdfFile.getName());
                    intent.putExtra("path", GetImages_ForSplit.this.pdfFile.getAbsolutePath());
                    GetImages_ForSplit.this.startActivity(intent);
                }
            }
        });

        this.adView = findViewById(R.id.adView);
        this.adView.loadAd(new AdRequest.Builder().build());
        loadInterstitial();
        // The extras are read before the task starts, because doInBackground uses both of them.
        this.pdfName = getIntent().getStringExtra("name");
        this.pdfPath = getIntent().getStringExtra("path");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        new SplittingPDF(this).execute();
    }

    /**
     * Every rendered PNG is deleted here, so the split images last only as long as the activity;
     * PDFs built from them stay.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < this.imagePaths.size(); i++) {
            File file = new File(this.imagePaths.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
        if (this.adView != null) {
            this.adView.destroy();
        }
    }

    /**
     * The Up arrow finishes directly, without the interstitial that back may show.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    /**
     * Deletes the image file at an adapter position; a file that is already gone is ignored.
     */
    public void removeHardData(int position) {
        File file = new File(this.mAdapter.items_list.get(position));
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Needs at least one selected item, because get(0) on an empty selection throws. The mode that
     * offers this action stays open only while the count is above zero.
     */
    void startCreatingPdf() {
        List<String> selectedPaths = new ArrayList<>();
        this.shareUris = new ArrayList<>();
        List<Integer> selectedItems = this.mAdapter.getSelectedItems();
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            String path = this.mAdapter.items_list.get(selectedItems.get(i));
            File file = new File(path);
            if (file.exists()) {
                selectedPaths.add(path);
            }
        }
        new File(this.dcimPath + "/" + getString(R.string.pathname)).getAbsolutePath();
        this.selectedImagePath = this.mAdapter.items_list.get(selectedItems.get(0));
        new CreatingPdf().execute();
    }

    /**
     * Acts as a toggle. With nothing selected, each position is toggled on. With some but not all
     * selected, the selection is cleared and every position is toggled on again; 2 of 5 becomes 5
     * of 5 with title "5". With all selected, it clears and ends the mode.
     */
    public void selectAll() {
        if (this.mAdapter.selected_items.size() > 0) {
            if (this.mAdapter.items_list.size() != this.mAdapter.selected_items.size()) {
                if (this.mAdapter.selected_items.size() < this.mAdapter.items_list.size()) {
                    this.mAdapter.selected_items.clear();
                    this.mAdapter.notifyDataSetChanged();
                    for (int i = 0; i < this.mAdapter.items_list.size(); i++) {
                        enableActionMode(i);
                    }
                    return;
                }
                if (this.mAdapter.items_list.size() > this.mAdapter.selected_items.size()) {
                    this.mAdapter.selected_items.clear();
                    this.mAdapter.notifyDataSetChanged();
                    for (int i = 0; i < this.mAdapter.items_list.size(); i++) {
                        enableActionMode(i);
                    }
                    return;
                }
            }
            // Reached only when the selection size equals the item count, because any other size
            // returns in one of the two branches above.
            this.mAdapter.selected_items.clear();
            this.mAdapter.notifyDataSetChanged();
            this.actionMode.finish();
            return;
        }
        for (int i = 0; i < this.mAdapter.items_list.size(); i++) {
            enableActionMode(i);
        }
    }

    /**
     * Sends every URI in shareUris as one multiple-image share. It must follow collectSelectedUris
     * in the same action, and the cast holds because that method assigns an ArrayList.
     */
    public void share() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Here are the Images");
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) this.shareUris);
        startActivity(Intent.createChooser(intent, "Share Images to.."));
        this.shareUris.clear();
    }

    /**
     * Adds only files that still exist, in the reverse of the selection list's order. FileProvider
     * content URIs let the receiving app read the files.
     */
    void collectSelectedUris() {
        this.shareUris = new ArrayList<>();
        List<Integer> selectedItems = this.mAdapter.getSelectedItems();
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            String path = this.mAdapter.items_list.get(selectedItems.get(i));
            File file = new File(path);
            if (file.exists()) {
                this.shareUris.add(FileProvider.getUriForFile(this, "com.example.fileprovider", file));
                this.sharedPaths.add(path);
            }
        }
    }

    /**
     * Renders the PDF to PNG files off the main thread behind a progress dialog, then hands the
     * results to initComponent.
     */
    public class SplittingPDF extends AsyncTask<String, Integer, File> {
        Context context;

        ProgressDialog progressDialog;

        public SplittingPDF(Context context) {
            this.context = context;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        protected File doInBackground(String... params) {
            PdfRenderer pdfRenderer;
            ParcelFileDescriptor pdfDescriptor;
            try {
                pdfDescriptor = ParcelFileDescriptor.open(new File(GetImages_ForSplit.this.pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // No file, no pages: the grid stays empty and the user is told.
                StringUtils.getInstance().showSnackbar(GetImages_ForSplit.this, R.string.cannot_open_pdf);
                return null;
            }
            try {
                pdfRenderer = new PdfRenderer(pdfDescriptor);
            } catch (IOException e) {
                e.printStackTrace();
                StringUtils.getInstance().showSnackbar(GetImages_ForSplit.this, R.string.cannot_open_pdf);
                return null;
            }
            GetImages_ForSplit.this.pageCount = pdfRenderer.getPageCount();
            for (int i = 0; i < GetImages_ForSplit.this.pageCount; i++) {
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage.
                PdfRenderer.Page page = pdfRenderer.openPage(i);
                // The bitmap takes the page's own size, so for example an A4 page of 595x842
                // points gives a 595x842 image.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // render draws over the existing pixels, so the white fill keeps transparent page
                // areas from staying transparent and failing the white check.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                // With a null clip and transform the page fills the whole bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                if (bitmap == null) {
                    return null;
                }
                // A page that renders all white is left out; the later pages are still written.
                if (GetImages_ForSplit.bitmapIsBlankOrWhite(bitmap)) {
                    continue;
                }
                // The path is computed again for each saved page, and the folder is created only
                // when missing.
                GetImages_ForSplit.this.dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
                File imagesDir = new File(GetImages_ForSplit.this.dcimPath + "/" + GetImages_ForSplit.this.getString(R.string.skytechviewer_images));
                String baseName = GetImages_ForSplit.this.pdfName.replace(".pdf", "");
                // Named from pdfName with every ".pdf" removed, plus the zero-based page index;
                // page 0 of "report.pdf" becomes "report0.png". Skipped blank pages leave gaps in
                // the numbering.
                File imageFile = new File(GetImages_ForSplit.this.dcimPath + "/" + GetImages_ForSplit.this.getString(R.string.skytechviewer_images) + "/" + baseName + i + ".png");
                if (!imagesDir.exists()) {
                    imagesDir.mkdirs();
                }
                // An image from an earlier run with the same name is removed before it is written
                // again.
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    Log.v("Saved Image - ", imageFile.getAbsolutePath());
                    // The path is listed only if compress returns without throwing.
                    GetImages_ForSplit.this.imagePaths.add(imageFile.getAbsolutePath());
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Progress is published only for saved pages, so blank pages leave the bar where
                // it was.
                publishProgress(i);
            }
            pdfRenderer.close();
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            this.progressDialog.dismiss();
            GetImages_ForSplit.this.initComponent();
            // Blank pages are left out, so the images written are counted.
            if (GetImages_ForSplit.this.pageCount > 0) {
                Toast.makeText(this.context, "PDF Splited " + GetImages_ForSplit.this.imagePaths.size() + " Pages Saved in Folder DCIM" + GetImages_ForSplit.this.getResources().getString(R.string.skytechviewer_images), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            this.progressDialog.setProgress(((values[0] + 1) * 100) / GetImages_ForSplit.this.pageCount);
            this.progressDialog.setTitle("Splitting PDF (" + (values[0] + 1) + "/" + GetImages_ForSplit.this.pageCount + ")");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setTitle("Please wait...");
            this.progressDialog.setMessage("Generating Images");
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setMax(100);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    /**
     * Stores each listed file as a zip entry named after the text following its last "/". Contents
     * are copied 2048 bytes at a time, and closing the zip stream closes the chain down to the
     * file. Any exception shows "Zip Error", and the action mode ends only on success.
     */
    public void zip(List<String> list, String zipPath, String baseName) {
        File file = new File(zipPath);
        if (file.exists()) {
            file.delete();
        }
        try {
            // Output goes to baseName without ".png" plus ".zip". The file at zipPath is what gets
            // deleted first.
            baseName = baseName.replace(".png", "");
            FileOutputStream fileOutputStream = new FileOutputStream(baseName + ".zip");
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
            byte[] buffer = new byte[2048];
            for (int i = 0; i < list.size(); i++) {
                Log.d("add:", list.get(i));
                Log.v("Compress", "Adding: " + list.get(i));
                FileInputStream fileInputStream = new FileInputStream(list.get(i));
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 2048);
                ZipEntry zipEntry = new ZipEntry(list.get(i).substring(list.get(i).lastIndexOf("/") + 1));
                zipOutputStream.putNextEntry(zipEntry);
                while (true) {
                    int read = bufferedInputStream.read(buffer, 0, 2048);
                    if (read == -1) {
                        break;
                    }
                    zipOutputStream.write(buffer, 0, read);
                }
                bufferedInputStream.close();
            }
            zipOutputStream.close();
            Toast.makeText(this, "Save to " + zipPath, Toast.LENGTH_SHORT).show();
            this.actionMode.finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Zip Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a PDF with one page per selected image behind a loading dialog, then either reports
     * the error or enables the convert button.
     */
    public class CreatingPdf extends AsyncTask<String, Integer, String> {
        String storagePath;
        ProgressBar progressBar;

        @Override
        protected String doInBackground(String... params) {
            List<String> selectedPaths = new ArrayList<>();
            // A4 is only the starting size; each image later resets the page size to its own.
            Document document = new Document(PageSize.A4);
            document.setMargins(0.0f, 0.0f, 0.0f, 0.0f);
            Log.v("stage 2", "Document Created");


            GetImages_ForSplit.this.selectedImagePath.replace(".png", "");
            // The output path is this location followed directly by the typed name and ".pdf".
            this.storagePath = StringUtils.getInstance().getDefaultStorageLocation();
            List<Integer> selectedItems = GetImages_ForSplit.this.mAdapter.getSelectedItems();
            // The selection is read in getSelectedItems order, which is the grid's order. Entries
            // whose file is gone are skipped.
            for (int i = 0; i < selectedItems.size(); i++) {
                String path = GetImages_ForSplit.this.mAdapter.items_list.get(selectedItems.get(i));
                if (new File(path).exists()) {
                    selectedPaths.add(path);
                }
            }


            try {
                // The writer must be bound to the document before open, or nothing is written to
                // the file.
                PdfWriter.getInstance(document, new FileOutputStream(this.storagePath + GetImages_ForSplit.this.m_Text + ".pdf"));

                Log.v("Stage 3", "Pdf writer");
                document.open();


                Log.v("Stage 4", "Document opened");
                for (int i = 0; i < selectedPaths.size(); i++) {

                    Image image = Image.getInstance(selectedPaths.get(i));


                    // The document is already open, so a new page size takes effect from the next
                    // newPage() on, which starts this image's page.
                    document.setPageSize(image);
                    document.newPage();


                    // 30 * 0.09 is 2.7, and the cast to int makes the level 2.
                    double compression = 30 * 0.09;
                    image.setCompressionLevel((int) compression);

                    // A border on all four sides, drawn 5 points wide below.
                    image.setBorder(Rectangle.BOX);


                    image.setBorderWidth(5.0f);
                    Log.v("Stage 5", "Image compressed " + compression);
                    Log.v("Stage 6", "Image path adding");
                    // With zero margins, the fit box is the whole page, which was just sized to
                    // the image, so the image stays at about its own size.
                    image.scaleToFit((document.getPageSize().getWidth() - document.leftMargin()) - document.rightMargin(), (document.getPageSize().getHeight() - document.topMargin()) - document.bottomMargin());
                    // Centers the image; when it fills the page exactly, both offsets are 0.
                    image.setAbsolutePosition((document.getPageSize().getWidth() - image.getScaledWidth()) / 2.0f, (document.getPageSize().getHeight() - image.getScaledHeight()) / 2.0f);
                    Log.v("Stage 7", "Image Alignments");
                    document.add(image);
                    // The percent of the selected pages done.
                    publishProgress(((i + 1) * 100) / selectedPaths.size());
                }
                Log.v("Stage 8", "Image adding");
                // Closing writes the rest of the PDF and closes the file stream.
                document.close();

                Log.v("Stage 8", "Record inserted in database");

            } catch (Exception e) {
                e.printStackTrace();
                // Nothing usable was written: the file is removed, and onPostExecute shows the
                // message instead of the view button.
                new File(this.storagePath + GetImages_ForSplit.this.m_Text + ".pdf").delete();
                return getString(R.string.cannot_write_pdf);
            }
            document.close();


            return null;
        }

        @Override
        protected void onPostExecute(String error) {

            super.onPostExecute(error);


            loadingDialog.dismiss();


            actionMode.finish();
            if (error != null) {
                StringUtils.getInstance().showSnackbar(GetImages_ForSplit.this, error);
                return;
            }


            // A non-null error has already returned, so reaching here means the file was written.
            pdfFile = new File(this.storagePath + m_Text + ".pdf");
            if (pdfFile != null) {
                convertButton.setEnabled(true);

                convertButton.setText("View: " + m_Text + ".pdf");

                convertButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                convertButton.setVisibility(View.VISIBLE);
            }


            Toast.makeText(GetImages_ForSplit.this, "Save to: " + this.storagePath + m_Text + ".pdf", Toast.LENGTH_LONG).show();


        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            this.progressBar.setProgress(values[0]);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            loadingDialog = new Dialog(GetImages_ForSplit.this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.create_pdfloading);
            this.progressBar = loadingDialog.findViewById(R.id.progress_pdf);
            loadingDialog.setCancelable(false);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(loadingDialog.getWindow().getAttributes());

            loadingDialog.show();
            loadingDialog.getWindow().setAttributes(layoutParams);

        }

    }

    /**
     * Routes the action-mode menu. Share finishes the mode itself. Delete leaves it to the
     * dialog's accept, and the split build ends it in CreatingPdf.onPostExecute.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        private ActionModeCallback() {
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_delete:
                    GetImages_ForSplit.this.showdeletedialog(actionMode);
                    return true;
                case R.id.action_share:
                    GetImages_ForSplit.this.collectSelectedUris();
                    GetImages_ForSplit.this.share();
                    actionMode.finish();
                    return true;
                case R.id.action_all:
                    GetImages_ForSplit.this.selectAll();
                    return true;
                case R.id.action_split:
                    GetImages_ForSplit.this.showSplitNameDialog();
                    return true;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            Tools.setSystemBarColor(GetImages_ForSplit.this, R.color.colorPrimary);
            actionMode.getMenuInflater().inflate(R.menu.menusplit, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            GetImages_ForSplit.this.mAdapter.clearSelections();
            GetImages_ForSplit.this.actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }
    }
}
