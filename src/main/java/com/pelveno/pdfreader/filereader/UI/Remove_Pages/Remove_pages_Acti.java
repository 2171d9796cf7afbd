/*
 * Lets the user pick a PDF and remove pages from it, then open the edited copy. A file can come
 * from launch extras, from a tap in a list built by a background scan of storage folders, or from
 * the system picker. The edit button sends the file to PDFUtils, which reports back through the
 * OnPdfReorderedInterface callbacks. The completed callback starts ReOrder_Pages_Activity, and its
 * result in onActivityResult drives reorderRemovePDF into a new "_edited" file. progressDialog is
 * shared by the scan and the page-loading steps, so each shows its own dialog and then dismisses
 * it.
 */
package com.pelveno.pdfreader.filereader.UI.Remove_Pages;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.DrawerActivity;
import com.pelveno.pdfreader.filereader.UI.Duplicate_Pages.Duplicate_Adapter;
import com.pelveno.pdfreader.filereader.UI.Duplicate_Pages.PDFUtils;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;
import com.pelveno.pdfreader.filereader.UI.Psswrd_Protection.OnPdfReorderedInterface;
import com.pelveno.pdfreader.filereader.UI.WaterMark.FileUtils;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Remove_pages_Acti extends AppCompatActivity implements OnPdfReorderedInterface {
    /**
     * Request code for ReOrder_Pages_Activity, checked in onActivityResult alongside
     * mFileSelectCode (0) for the picker.
     */
    private static final int INTENT_REQUEST_REARRANGE_PDF = 11;
    /**
     * Set by a file picked through Browse, on this screen only, and cleared by a tap in the list.
     * While it is true, every onResume re-resolves the selected file from selectedFileUri, using
     * the pdfActivity created in getFileIntent.
     */
    public boolean isFromBrowse;
    Duplicate_Adapter fileAdapter;
    Dialog progressDialog;
    LinearLayout mainItem;
    private Activity mActivity;
    private FileUtils mFileUtils;
    private PDFUtils mPDFUtils;
    private String mPath;
    private StringUtils mStringUtils;
    TextView fileNameView;
    ImageView fileClickView;
    Animation animation;
    AppCompatButton editPagesButton;
    AdView adView;
    private RecyclerView recyclerView;
    private Uri selectedFileUri;
    String selectedFileName;
    String selectedFilePath;
    Button viewPdfButton;
    Button browseButton;
    PdfActivity pdfActivity;
    private final int mFileSelectCode = 0;
    private int animation_type = 3;
    /**
     * Filled by getfile during the background scan and handed to the adapter; it is a field so
     * that every recursive call and every scanned root adds to the same list.
     */
    public ArrayList<File> fileList = new ArrayList<>();
    File selectedFile = null;
    /**
     * Set only after reorderRemovePDF succeeds; the view button does nothing while this is null.
     */
    File outputFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_pages_activity);
        ActionBar supportActionBar = getSupportActionBar();
        adView = findViewById(R.id.adView);
        browseButton = findViewById(R.id.btn_browse_id);
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Remove_pages_Acti.this.getFileIntent();
            }
        });
        // On older versions the browse button keeps whatever visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            browseButton.setVisibility(View.VISIBLE);
        }
        fileClickView = findViewById(R.id.fileclick);
        mActivity = this;
        mPDFUtils = new PDFUtils(this);
        adView.loadAd(new AdRequest.Builder().build());
        editPagesButton = findViewById(R.id.lockfile);
        viewPdfButton = findViewById(R.id.view_pdf);
        viewPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before opening the edited file, its name is added to the recent list unless a
                // recent row already has that name; column 1 of the cursor is compared against the
                // file name.
                if (Remove_pages_Acti.this.outputFile != null) {
                    DBHelper dBHelper = new DBHelper(Remove_pages_Acti.this);
                    List<String> recentNames = new ArrayList<>();
                    Cursor cursor = dBHelper.showRecent();
                    if (cursor.getCount() != 0) {
                        while (cursor.moveToNext()) {
                            recentNames.add(cursor.getString(1));
                        }
                    }
                    cursor.close();
                    if (!recentNames.contains(Remove_pages_Acti.this.outputFile.getName())) {
                        dBHelper.insertRecent(0, Remove_pages_Acti.this.outputFile.getName(), Remove_pages_Acti.this.outputFile.getPath());
                    }
                    dBHelper.close();
                    Intent intent = new Intent(Remove_pages_Acti.this, PdfActivity.class);
                    intent.putExtra("name", Remove_pages_Acti.this.outputFile.getName());
                    intent.putExtra("path", Remove_pages_Acti.this.outputFile.getAbsolutePath());
                    Remove_pages_Acti.this.startActivity(intent);
                }
            }
        });
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        this.mStringUtils = StringUtils.getInstance();
        this.animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation);
        this.mainItem = findViewById(R.id.mainitem);
        this.fileNameView = findViewById(R.id.filename);
        // A caller that passes "path" and "name" extras preselects that file, so the edit button
        // is ready without using the list or the picker.
        if (getIntent().hasExtra("path")) {
            this.selectedFileName = getIntent().getStringExtra("name");
            this.selectedFilePath = getIntent().getStringExtra("path");
            this.mainItem.setVisibility(View.VISIBLE);
            this.mainItem.startAnimation(this.animation);
            this.fileNameView.setText(this.selectedFileName);
            this.editPagesButton.setEnabled(true);
            this.editPagesButton.setClickable(true);
            this.selectedFile = new File(this.selectedFilePath);
            supportActionBar.setTitle(this.selectedFileName);
            this.editPagesButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        this.mFileUtils = new FileUtils(mActivity);
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dir = DrawerActivity.dir;
        } else {
            dir = Environment.getExternalStorageDirectory();
        }
        // Relies on selectedFile already being set, by the launch extras, a list tap or the
        // picker. mPath is stored here so onActivityResult knows which source file to edit when
        // the reorder screen returns. PDFUtils then calls back onPdfReorderStarted and later
        // onPdfReorderCompleted or onPdfReorderFailed on this activity.
        this.editPagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Remove_pages_Acti.this.mPath = Remove_pages_Acti.this.selectedFile.getAbsolutePath();
                Remove_pages_Acti.this.mPDFUtils.reorderPdfPages(Uri.fromFile(Remove_pages_Acti.this.selectedFile), Remove_pages_Acti.this.mPath, Remove_pages_Acti.this);
            }
        });
        this.fileClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Remove_pages_Acti.this, PdfActivity.class);
                intent.putExtra("name", Remove_pages_Acti.this.selectedFile.getName());
                intent.putExtra("path", Remove_pages_Acti.this.selectedFile.getAbsolutePath());
                Remove_pages_Acti.this.startActivity(intent);
            }
        });
        initComponent();
    }

    /**
     * Opens a chooser for openable PDF content; its result comes back under mFileSelectCode. If no
     * app can handle it, a snackbar asks for a file manager.
     */
    private void getFileIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), mFileSelectCode);
        } catch (ActivityNotFoundException e) {
            this.mStringUtils.showSnackbar(this, R.string.install_file_manager);
        }
        // Created after the picker starts and used later only as a helper to turn the returned Uri
        // into a file path, both in onActivityResult and in onResume.
        pdfActivity = new PdfActivity();
    }

    private void initComponent() {
        this.recyclerView = findViewById(R.id.lv_pdf);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setHasFixedSize(true);
        // Scanning runs off the UI thread; the list adapter is attached only in onPostExecute,
        // once the scan finishes.
        new GeneratZip().execute();
    }

    private void setAdapter() {
        this.fileAdapter = new Duplicate_Adapter(this, this.fileList, this.animation_type);
        this.recyclerView.setAdapter(this.fileAdapter);
        // A list tap clears isFromBrowse, so onResume stops replacing this choice with the earlier
        // picker Uri.
        this.fileAdapter.setOnItemClickListener(new Duplicate_Adapter.OnItemClickListener() {
            public void onItemClick(View view, File file, int i) {
                Remove_pages_Acti.this.selectedFile = file;
                Remove_pages_Acti.this.isFromBrowse = false;
                Remove_pages_Acti.this.fileNameView.setText(file.getName());
                Remove_pages_Acti.this.mainItem.setVisibility(View.VISIBLE);
                Remove_pages_Acti.this.mainItem.startAnimation(Remove_pages_Acti.this.animation);
                Remove_pages_Acti.this.editPagesButton.setEnabled(true);
                Remove_pages_Acti.this.editPagesButton.setClickable(true);
                Remove_pages_Acti.this.editPagesButton.setBackgroundColor(Remove_pages_Acti.this.getResources().getColor(R.color.colorPrimary));
            }
        });
    }

    /**
     * Builds the output path by inserting "_edited", plus editInfo when it has at most 50
     * characters, before the pdf extension string. For example, editInfo "2,5" on a path ending in
     * a.pdf gives a_edited2,5.pdf, while a 60-character editInfo gives only a_edited.pdf.
     * String.replace changes every occurrence of the extension in mPath, not just the last one.
     */
    private String setPath(String editInfo) {
        return editInfo.length() > 50 ? this.mPath.replace(this.mActivity.getString(R.string.pdf_ext), "_edited" + this.mActivity.getString(R.string.pdf_ext)) : this.mPath.replace(this.mActivity.getString(R.string.pdf_ext), "_edited" + editInfo + this.mActivity.getString(R.string.pdf_ext));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String editInfo;
        super.onActivityResult(requestCode, resultCode, intent);
        // Both branches need RESULT_OK and a non-null intent.
        if (intent != null && resultCode == RESULT_OK) {
            if (requestCode == INTENT_REQUEST_REARRANGE_PDF) {
                editInfo = intent.getStringExtra("result");
                boolean sameFile = intent.getBooleanExtra("SameFile", false);
                // Without an mPath from the edit button there is no source file, so the result is
                // ignored.
                if (this.mPath == null) {
                    return;
                }
                String path = setPath(editInfo);
                // An encrypted source is refused before any output is written. A "SameFile"
                // result, meaning the page order came back unchanged, only shows a message.
                if (this.mPDFUtils.isPDFEncrypted(this.mPath)) {
                    StringUtils.getInstance().showSnackbar(this.mActivity, R.string.encrypted_pdf);
                } else if (!sameFile) {
                    // outputFile and the view button are updated only when reorderRemovePDF
                    // reports success, so a failed edit leaves the earlier output, if any, in
                    // place.
                    if (this.mPDFUtils.reorderRemovePDF(this.mPath, path, editInfo)) {
                        this.outputFile = new File(path);
                        this.viewPdfButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    StringUtils.getInstance().showSnackbar(this.mActivity, R.string.file_order);
                }
            }
            // Result of the picker started in getFileIntent.
            if (requestCode == mFileSelectCode && resultCode == AppCompatActivity.RESULT_OK) {
                if (intent != null) {
                    selectedFileUri = intent.getData();
                    isFromBrowse = true;
                }
                selectedFilePath = pdfActivity.getFilePathFromURI(this, selectedFileUri);
                selectedFileName = PdfActivity.getFileName(selectedFileUri);
                selectedFile = new File(selectedFileName);
                fileNameView.setText(selectedFileName);
                mainItem.setVisibility(View.VISIBLE);
                this.mainItem.startAnimation(this.animation);
                editPagesButton.setEnabled(true);
                editPagesButton.setClickable(true);
                editPagesButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        }
    }

    /**
     * Walks dir depth-first and appends each ".pdf" file to the shared fileList, skipping any name
     * already listed even when it sits in another folder. The return value of the recursive calls
     * is ignored because they write into the same field. A directory that cannot be listed returns
     * the list unchanged.
     */
    public ArrayList<File> getfile(File dir) {
        File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    getfile(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".pdf")) {
                        // skip files whose name is already in the list
                        boolean booleanfound = false;
                        for (int j = 0; j < fileList.size(); j++) {
                            if (fileList.get(j).getName().equals(listFile[i].getName())) {
                                booleanfound = true;
                            }
                        }
                        if (!booleanfound) {
                            fileList.add(listFile[i]);
                        }
                    }
                }
            }
        }
        return fileList;
    }

    protected void onDestroy() {
        super.onDestroy();
        // The ad view is released with the activity.
        if (this.adView != null) {
            this.adView.destroy();
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The up arrow enabled in onCreate simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPdfReorderCompleted(List<Bitmap> list) {
        this.progressDialog.dismiss();
        ReOrder_Pages_Activity.mImages = new ArrayList<>(list);
        list.clear();
        this.startActivityForResult(ReOrder_Pages_Activity.getStartIntent(this.mActivity), INTENT_REQUEST_REARRANGE_PDF);
    }

    @Override
    public void onPdfReorderFailed() {
        this.progressDialog.dismiss();
    }

    @Override
    public void onPdfReorderStarted() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.lottie_anim_dialog);
        progressDialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(progressDialog.getWindow().getAttributes());
        progressDialog.show();
        progressDialog.getWindow().setAttributes(lp);
    }

    @Override
    protected void onResume() {
        // onActivityResult runs before onResume when returning from the picker, so after a browse
        // selection this resolves the Uri again and points selectedFile at the resolved path. It
        // repeats on every later resume until a list tap clears isFromBrowse.
        super.onResume();
        if (isFromBrowse) {
            selectedFilePath = pdfActivity.getFilePathFromURI(Remove_pages_Acti.this, selectedFileUri);
            selectedFileName = PdfActivity.getFileName(selectedFileUri);
            selectedFile = new File(selectedFilePath);
        }
    }

    /**
     * Background scan that fills fileList: onPreExecute shows a search dialog, doInBackground
     * walks the folders, and onPostExecute dismisses the dialog and builds the list.
     */
    public class GeneratZip extends AsyncTask<String, Integer, String> {
        public GeneratZip() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // Every call appends to the same fileList, so the name check in getfile also removes
            // duplicates across the roots; the extra default and downloads folders are scanned
            // only on API R and above.
            fileList = getfile(DrawerActivity.dir);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fileList = getfile(DrawerActivity.dirDefault);
                fileList = getfile(DrawerActivity.dirDownloads);
            }
            return null;
        }

        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses the dialog created in onPreExecute, which must still be the one held in
            // progressDialog.
            progressDialog.dismiss();
            setAdapter();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        public void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot leave the dialog before the scan ends and the
            // adapter is set.
            progressDialog = new Dialog(Remove_pages_Acti.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.search_pdf);
            ProgressBar p = progressDialog.findViewById(R.id.progress_pdf);
            progressDialog.setCancelable(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(progressDialog.getWindow().getAttributes());
            progressDialog.show();
            progressDialog.getWindow().setAttributes(lp);
        }
    }
}
