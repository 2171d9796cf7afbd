/*
 * Lists the PDF files found on the device and lets the user pick one, by tapping it in the list,
 * through the system picker or from an intent extra. The chosen file is then compressed to a new
 * file, which the user can open. onCreate wires the buttons and starts GeneratZip, which fills
 * fileList in the background and then builds the list adapter; each of the three ways of picking
 * sets selectedFile and reveals the file panel. compressPDF checks the percent entry and passes
 * the job to PDFUtils, which reports back through pdfCompressionStarted and pdfCompressionEnded,
 * and the latter stores compressedFile for the view button. The file scan and the compression
 * share the progressDialog field, so each dismiss acts on whichever dialog was assigned last.
 */
package com.pelveno.pdfreader.filereader.UI.Compress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.EditText;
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
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.DrawerActivity;
import com.pelveno.pdfreader.filereader.UI.Duplicate_Pages.Duplicate_Adapter;
import com.pelveno.pdfreader.filereader.UI.Duplicate_Pages.PDFUtils;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;
import com.pelveno.pdfreader.filereader.UI.Psswrd_Protection.OnPDFCompressedInterface;
import com.pelveno.pdfreader.filereader.UI.Psswrd_Protection.PDFEncryptionUtility;
import com.pelveno.pdfreader.filereader.UI.WaterMark.FileUtils;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class Compress_PDF_Act extends AppCompatActivity implements OnPDFCompressedInterface {
    /**
     * Request code for the system file picker, matched in onActivityResult.
     */
    private final int mFileSelectCode = 0;
    private Uri selectedFileUri;
    private Activity mActivity;
    private PDFUtils mPDFUtils;
    private FileUtils mFileUtils;
    private String mPath;
    private MaterialDialog mMaterialDialog;
    private String mRealPath;
    private StringUtils mStringUtils;
    TextView fileNameView;
    ImageView fileIcon;
    AppCompatButton compressButton;
    AdView adView;
    EditText percentInput;
    String fileName, filePath;
    Animation animation;
    LinearLayout mainItem;
    Button viewButton, browseButton;
    PdfActivity pdfActivity;

    private RecyclerView recyclerView;
    Duplicate_Adapter adapter;
    private int animation_type = 3;
    Dialog progressDialog;
    /**
     * Filled by getfile across all scanned directories; names are unique within it, because
     * getfile skips any PDF whose name is already present.
     */
    public ArrayList<File> fileList = new ArrayList<>();
    /**
     * selectedFile is the PDF to compress, set from the list, the picker or the launching intent;
     * compressedFile is the last successful output and is what the view button opens.
     */
    File selectedFile = null;
    File compressedFile = null;
    public static boolean isFromBrowse;

    /**
     * Accepts a whole percent from 1 to 100. Anything else, including an empty entry, a
     * non-numeric one or one too large for an int, shows invalid_entry. Each occurrence of the
     * pdf_ext string in the source name is replaced by _edited, then the percent, then pdf_ext,
     * and the result is placed under the default storage location. PDFUtils receives 100 minus the
     * entry, so an entry of 30 passes 70.
     */
    private void compressPDF () {
        String entry = percentInput.getText().toString();
        String outputPath;
        int percent;

        try {
            percent = Integer.parseInt(entry);
            if (percent > 100 || percent <=0 || selectedFile.getAbsolutePath() == null) {
                StringUtils.getInstance().showSnackbar(mActivity, R.string.invalid_entry);
            } else {
                outputPath = StringUtils.getInstance().getDefaultStorageLocation() +
                        selectedFile.getName().replace(mActivity.getString(R.string.pdf_ext),"_edited" + percent + mActivity.getString(R.string.pdf_ext));
                mPDFUtils.compressPDF(selectedFile.getAbsolutePath(), outputPath, 100 - percent, this);
            }
        } catch (NumberFormatException nfe) {
            StringUtils.getInstance().showSnackbar(mActivity, R.string.invalid_entry);
        }
    }

    /**
     * Opens the system chooser for openable PDF documents, and shows a snackbar asking for a file
     * manager when no app can handle the request. pdfActivity is created here because
     * onActivityResult uses it to turn the returned uri into a path.
     */
    private void getFileIntent(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), mFileSelectCode);
        } catch (ActivityNotFoundException ex) {
            mStringUtils.showSnackbar(this, R.string.install_file_manager);
        }
        pdfActivity = new PdfActivity();
    }

    /**
     * The list stays empty until GeneratZip finishes and its onPostExecute sets the adapter.
     */
    private void initComponent() {
        recyclerView = findViewById(R.id.lv_pdf);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        new GeneratZip().execute();
    }

    /**
     * A tapped PDF becomes the selection only when PDFUtils reports it as not encrypted; otherwise
     * the earlier selection stays and a snackbar is shown.
     */
    private void setAdapter() {
        adapter = new Duplicate_Adapter(this, fileList, animation_type);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new Duplicate_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, File obj, int position) {
                if (!mPDFUtils.isPDFEncrypted(obj.getPath())) {
                    selectedFile = obj;
                    fileNameView.setText(obj.getName());
                    mainItem.setVisibility(View.VISIBLE);
                    mainItem.startAnimation(animation);
                    compressButton.setEnabled(true);
                    compressButton.setClickable(true);
                    compressButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    StringUtils.getInstance().showSnackbar(Compress_PDF_Act.this, "PDF is password protected");
                }
            }
        });

    }

    /**
     * Walks directory depth first and adds each file whose name ends in lowercase .pdf to
     * fileList, unless a file with the same name is already there; for example, /a/x.pdf and
     * /b/x.pdf yield only the one found first. The recursive calls add to fileList directly, so
     * their return value is not needed. A directory whose listFiles returns null or an empty array
     * adds nothing, and the name check scans the whole list for each PDF found.
     */
    public ArrayList<File> getfile(File directory) {
        File listFile[] = directory.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    getfile(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".pdf")) {

                        boolean booleanpdf = false;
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


    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // Results with another request code, and cancelled picks, pass to the superclass
        // unchanged; if no intent comes back, selectedFileUri keeps its earlier value.
        if (requestCode == mFileSelectCode && resultCode == Activity.RESULT_OK) {
            if (returnIntent != null) {
                selectedFileUri = returnIntent.getData();
            }
            // The path comes from PdfActivity's uri conversion and the name from its static
            // getFileName; mRealPath keeps a copy of the same path.
            filePath = pdfActivity.getFilePathFromURI(this, selectedFileUri);
            fileName = PdfActivity.getFileName(selectedFileUri);
            fileNameView.setText(fileName);
            // The picked file is the one compressed, as a file tapped in the list is.
            selectedFile = new File(filePath);

            mainItem.setVisibility(View.VISIBLE);
            mainItem.startAnimation(animation);
            compressButton.setEnabled(true);
            compressButton.setClickable(true);
            compressButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mRealPath = filePath;
        }
        super.onActivityResult(requestCode, resultCode, returnIntent);
    }

    @SuppressLint("WrongThread")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress__p_d_f_);
        ActionBar actionBar = getSupportActionBar();
        adView = findViewById(R.id.adView);
        percentInput = findViewById(R.id.pages);
        fileIcon = findViewById(R.id.fileclick);
        mActivity = this;
        mPDFUtils = new PDFUtils(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        browseButton = findViewById(R.id.btn_browse_id);
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFileIntent();
            }
        });
        // The browse button is forced visible only on Android 11 and later; on earlier versions it
        // keeps the visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            browseButton.setVisibility(View.VISIBLE);
        }
        compressButton = findViewById(R.id.lockfile);
        compressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PDFEncryptionUtility(mActivity);
                // With no selection a snackbar is shown; otherwise compressPDF checks the percent
                // and starts the job.
                if (selectedFile == null){
                    mStringUtils.showSnackbar(mActivity, "File not Fount");
                }else {
                    compressPDF();
                }
            }
        });
        viewButton = findViewById(R.id.view_pdf);
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a compression has succeeded. After that, it records the
                // output in the recent-files table unless that name is already listed, then opens
                // the output.
                if (compressedFile != null) {
                    DBHelper dbHelper = new DBHelper(Compress_PDF_Act.this);
                    List<String> recentNameList = new ArrayList<>();
                    Cursor res = dbHelper.showRecent();
                    if (res.getCount() != 0){
                        while (res.moveToNext()){
                            recentNameList.add(res.getString(1));
                        }
                    }
                    res.close();
                    if (!recentNameList.contains(compressedFile.getName())){
                        dbHelper.insertRecent(0 , compressedFile.getName(), compressedFile.getPath());
                    }
                    dbHelper.close();
                    Intent open = new Intent(Compress_PDF_Act.this, PdfActivity.class);
                    open.putExtra("name",compressedFile.getName());
                    open.putExtra("path", compressedFile.getAbsolutePath());
                    startActivity(open);
                }
            }
        });
        actionBar.setDisplayHomeAsUpEnabled(true);
        mStringUtils = StringUtils.getInstance();
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation);
        mainItem = findViewById(R.id.mainitem);
        fileNameView = findViewById(R.id.filename);
        // When the activity is started with path and name extras, that PDF is preselected and its
        // name becomes the title, unless PDFUtils reports it as encrypted.
        if (this.getIntent().hasExtra("path")) {
            fileName = this.getIntent().getStringExtra("name");
            filePath = this.getIntent().getStringExtra("path");
            if (!mPDFUtils.isPDFEncrypted(filePath)) {
                mainItem.setVisibility(View.VISIBLE);
                mainItem.startAnimation(animation);
                fileNameView.setText(fileName);
                compressButton.setEnabled(true);
                compressButton.setClickable(true);
                selectedFile = new File(filePath);
                actionBar.setTitle(fileName);
                compressButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                StringUtils.getInstance().showSnackbar(this, "PDF is password protected");
            }
        }
        {
            mFileUtils = new FileUtils(mActivity);
        }
        Environment.getExternalStorageDirectory();
        fileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Compress_PDF_Act.this,PdfActivity.class);
                intent.putExtra("name",selectedFile.getName());
                intent.putExtra("path",selectedFile.getAbsolutePath());
                startActivity(intent);
            }
        });

        // Starts the background PDF scan only after every view and listener above is bound.
        initComponent();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the banner loaded in onCreate.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void pdfCompressionEnded(String outputPath, Boolean success) {
        progressDialog.dismiss();
        if(!success || outputPath == null || selectedFile.getAbsolutePath() == null){
            StringUtils.getInstance().showSnackbar(mActivity, R.string.encrypted_pdf);
        } else {
           compressedFile = new File(outputPath);
            viewButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void pdfCompressionStarted() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.lottie_anim_dialog);
        progressDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(progressDialog.getWindow().getAttributes());
        progressDialog.show();
        progressDialog.getWindow().setAttributes(layoutParams);
    }





    /**
     * Scans storage for PDFs on a background thread while a search dialog is shown, then builds
     * the adapter on the main thread.
     */
    public class GeneratZip extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {

            // DrawerActivity.dir is scanned on every Android version; on Android 11 and later
            // dirDefault and dirDownloads are scanned too, and each call adds to the same
            // fileList.
            fileList = getfile(DrawerActivity.dir);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fileList = getfile(DrawerActivity.dirDefault);
                fileList = getfile(DrawerActivity.dirDownloads);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // The adapter is built only after the whole scan, so it receives the complete fileList
            // in a single step.
            setAdapter();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // This dialog cannot be cancelled and stays up until onPostExecute dismisses it.
            progressDialog = new Dialog(Compress_PDF_Act.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.search_pdf);
            ProgressBar  progressPdf = progressDialog.findViewById(R.id.progress_pdf);
            progressDialog.setCancelable(false);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(progressDialog.getWindow().getAttributes());
            progressDialog.show();
            progressDialog.getWindow().setAttributes(layoutParams);
        }

    }
}
