/*
 * Mirrors the protect screen, but for taking a password off a PDF. It scans the app's folders for
 * PDFs on a background thread, shows them in a list, and accepts a pre-chosen file through the
 * "path" and "name" extras. Either a row tap or the extra sets selectedFile. The button then
 * checks that the file is encrypted before handing it to PDFEncryptionUtility.removePassword.
 * Views are looked up in onCreate before initComponent starts the scan, because the scan's
 * completion binds the adapter and the tap handler that write to those views.
 */
package com.pelveno.pdfreader.filereader.UI.Psswrd_Protection.Remove_Password;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.DrawerActivity;
import com.pelveno.pdfreader.filereader.UI.Duplicate_Pages.Duplicate_Adapter;
import com.pelveno.pdfreader.filereader.UI.Duplicate_Pages.PDFUtils;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;
import com.pelveno.pdfreader.filereader.UI.Psswrd_Protection.PDFEncryptionUtility;
import com.pelveno.pdfreader.filereader.UI.WaterMark.FileUtils;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class Remove_Password_Act extends AppCompatActivity {
    private int animation_type = 3;
    Animation slideAnimation;
    ImageView fileClickView;
    TextView fileNameView;
    LinearLayout mainItemLayout;
    String fileName;

    private StringUtils mStringUtils;
    private MaterialDialog mMaterialDialog;
    AppCompatButton lockButton;
    private RecyclerView recyclerView;
    /**
     * One list shared by every getfile call, including the recursive ones. It is filled off the
     * main thread and passed to Duplicate_Adapter only in onPostExecute.
     */
    public ArrayList<File> fileList = new ArrayList<>();
    Duplicate_Adapter adapter;
    Dialog loadingDialog;
    String filePath;

    private PDFUtils mPDFUtils;
    private Activity mActivity;
    private FileUtils mFileUtils;
    private String mRealPath;
    private String mPath;

    /**
     * Starts the asynchronous scan. The list stays empty on screen until GeneratZip finishes.
     */
    private void initComponent() {
        recyclerView = findViewById(R.id.lv_pdf);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        new GeneratZip().execute();

    }



    /**
     * Builds the adapter over the finished fileList. Choosing a row enables the button, which
     * until then stays disabled unless an extra pre-selected a file.
     */
    private void setAdapter() {
        adapter = new Duplicate_Adapter(this, fileList, animation_type);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new Duplicate_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, File file, int position) {
                selectedFile = file;
                fileNameView.setText(selectedFile.getName());
                mainItemLayout.setVisibility(View.VISIBLE);
                mainItemLayout.startAnimation(slideAnimation);
                lockButton.setEnabled(true);
                lockButton.setClickable(true);
                lockButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            }
        });

    }
    public class GeneratZip extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // The folder in DrawerActivity.dir is always walked. On API 30 and up, two more
            // folders are added in a fixed order, and earlier folders win name clashes. The
            // returned reference is the same fileList every time.
            fileList = getfile(DrawerActivity.dir);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fileList = getfile(DrawerActivity.dirDefault);
                fileList = getfile(DrawerActivity.dirDownloads);
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            setAdapter();

        }

        @Override
        public void onPreExecute() {
            // Shows a dialog the user cannot cancel, so the screen is blocked until the scan
            // completes and onPostExecute dismisses it.
            super.onPreExecute();
            loadingDialog = new Dialog(Remove_Password_Act.this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.search_pdf);
            ProgressBar progressBar = loadingDialog.findViewById(R.id.progress_pdf);
            loadingDialog.setCancelable(false);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(loadingDialog.getWindow().getAttributes());
            loadingDialog.show();
            loadingDialog.getWindow().setAttributes(layoutParams);
        }
    }
    /**
     * Walks dir recursively, keeping files that end in lowercase ".pdf". Folders that cannot be
     * listed return null and are passed over. It returns fileList itself, not a new list per
     * folder.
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
                        boolean booleanpdf = false;
                        // A file is skipped if any listed file already has the same name, even if
                        // its path differs. With report.pdf in both dir and Downloads, only the
                        // copy found first appears.
                        for (int j = 0; j < fileList.size(); j++) {
                            if (fileList.get(j).getName().equals(listFile[i].getName())) {
                                booleanpdf = true;
                            }
                        }
                        if (!booleanpdf) {
                            fileList.add(listFile[i]);

                        }
                    }
                }
            }

        }
        return fileList;
    }
    /**
     * Stays null until a row is tapped or a "path" extra arrives. The button handler then shows a
     * snackbar instead of acting.
     */
    File selectedFile = null;
    AdView adView;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove__password_);
        ActionBar actionBar = getSupportActionBar();

        adView=findViewById(R.id.adView);
        fileClickView=findViewById(R.id.fileclick);

        mActivity = this;
        mPDFUtils = new PDFUtils(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        lockButton = findViewById(R.id.lockfile);
        // The handler fires after onCreate has finished, so mStringUtils, which is assigned later
        // in onCreate, is already set.
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                PDFEncryptionUtility pdfEncryptionUtility = new PDFEncryptionUtility(mActivity);
                if (selectedFile==null){
                    mStringUtils.showSnackbar(mActivity, "File not Fount");
                }else {
                    // The reverse of the protect screen's check: only an encrypted file reaches
                    // removePassword, and a plain one produces the not_encrypted snackbar.
                    if (mPDFUtils.isPDFEncrypted(selectedFile.getAbsolutePath())) {
                        pdfEncryptionUtility.removePassword(selectedFile.getAbsolutePath(), null);
                    } else {
                        StringUtils.getInstance().showSnackbar(mActivity, R.string.not_encrypted);
                    }
                }
            }
        });


        actionBar.setDisplayHomeAsUpEnabled(true);
        mStringUtils = StringUtils.getInstance();
        slideAnimation= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.animation);
        mainItemLayout=findViewById(R.id.mainitem);
        fileNameView=findViewById(R.id.filename);
        // A caller that supplies "path" gets that file pre-selected, with the panel shown, the
        // button enabled and its name in the action bar.
        if (getIntent().hasExtra("path")){
            fileName=getIntent().getStringExtra("name");
            filePath=getIntent().getStringExtra("path");
            mainItemLayout.setVisibility(View.VISIBLE);
            mainItemLayout.startAnimation(slideAnimation);
            fileNameView.setText(fileName);
            lockButton.setEnabled(true);
            lockButton.setClickable(true);
            selectedFile = new File(filePath);
            actionBar.setTitle(fileName);
            lockButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }


        mFileUtils = new FileUtils(mActivity);

        Environment.getExternalStorageDirectory();


        // Opens the current selection in PdfActivity, passing the same "name" and "path" extras
        // this screen reads.
        fileClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Remove_Password_Act.this, PdfActivity.class);
                intent.putExtra("name", selectedFile.getName());
                intent.putExtra("path", selectedFile.getAbsolutePath());
                startActivity(intent);

            }
        });
        initComponent();

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is released with the activity.
        if (adView!=null){
            adView.destroy();
        }
        // A scan still running is not left with a dialog on a screen that is gone.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow turned on at 444 finishes the activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
