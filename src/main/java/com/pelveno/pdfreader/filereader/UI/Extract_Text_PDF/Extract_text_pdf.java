/*
 * Lets the user pick a PDF and saves the text it contains as a .txt file. The PDF comes from a
 * list built by scanning storage folders in the background, from the system file picker, or from
 * the "path" and "name" extras this screen was started with. The choice is kept in selectedfile,
 * selectedFileUri, isFromBrowse and mRealPath, and these are read again at extraction time and
 * when the file is opened in PdfActivity. Extraction asks for a name, checks for an existing file,
 * then runs extractTextFromPdf inside GettingText off the UI thread and reports through mPath.
 * Both background tasks share the modal dialog pd, and a loaded interstitial opens PdfActivity
 * once it is closed.
 */
package com.pelveno.pdfreader.filereader.UI.Extract_Text_PDF;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.DrawerActivity;
import com.pelveno.pdfreader.filereader.UI.Duplicate_Pages.Duplicate_Adapter;
import com.pelveno.pdfreader.filereader.UI.Duplicate_Pages.PDFUtils;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;
import com.pelveno.pdfreader.filereader.UI.WaterMark.FileUtils;
import com.pelveno.pdfreader.filereader.Utils.DialogUtils;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

public class Extract_text_pdf extends AppCompatActivity
{
    Duplicate_Adapter adapter;
    /**
     * Set to 0 by the constructor; it is both the request code sent by getFileIntent and the only
     * code onActivityResult handles.
     */
    private final int mFileSelectCode;
    /**
     * Full path of the .txt output, set by extractTextFromPdf and read by
     * GettingText.onPostExecute and the view button.
     */
    private String mPath;
    private Activity mActivity;
    private StringUtils mStringUtils;
    private MaterialDialog mMaterialDialog;
    AppCompatButton extractText;
    AdView adView;
    String fileName,path;
    Button viewFile,browse;
    ImageView img;
    /**
     * Shared result list: every getfile call, including recursive ones, appends to this same
     * object, and the adapter is built on it.
     */
    public ArrayList<File> fileList = new ArrayList<>();
    private FileUtils mFileUtils;
    /**
     * Source PDF path read by extractTextFromPdf; it is set to null after every extraction, so it
     * must be set again before each run.
     */
    private String mRealPath;
    Animation animation;


    /**
     * Each task's onPreExecute replaces this dialog and its onPostExecute dismisses the current
     * one.
     */
    Dialog pd;
    LinearLayout main;
    TextView filename_1;
    private RecyclerView recyclerView;
    private int animation_type = 3;

    ActionBar actionBar;
    /**
     * Belongs to this screen: true after a picker result here and false after a list pick, and it
     * decides whether the URI or selectedfile is used.
     */
    public boolean isFromBrowse =false;
    InterstitialAd interstitialAd;

    File selectedfile = null;



    public Extract_text_pdf() {
        mFileSelectCode = 0;
    }

    /**
     * Starts loading the ad at creation time; when a shown ad is closed, the listener opens
     * PdfActivity for selectedfile, whichever way the file was chosen.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(Extract_text_pdf.this);
        interstitialAd.setAdUnitId(this.getResources().getString(R.string.ad_id_Interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent intent = new Intent(Extract_text_pdf.this, PdfActivity.class);
                intent.putExtra("name", selectedfile.getName());
                intent.putExtra("path", selectedfile.getAbsolutePath());
                startActivity(intent);
            }
        });
    }

    private void displayInterstitial() {
        interstitialAd.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_text_pdf);

        // Installs an empty VM policy, replacing whatever StrictMode VM policy the process had
        // before.
        final StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(vmPolicy);



        actionBar = getSupportActionBar();


        adView=  findViewById(R.id.adView);

            mStringUtils = StringUtils.getInstance();

        viewFile= findViewById(R.id.btn_viewFile_id);
        viewFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mPath is assigned only once an extraction has run, and this just reports the
                // output folder.
                if (!mPath.isEmpty()) {

                    Toast.makeText(Extract_text_pdf.this, "File Saved at :"+StringUtils.getInstance().getDefaultStorageLocation()+getString(R.string.skytechviewer_text),Toast.LENGTH_LONG).show();

                }
            }
        });

        browse = findViewById(R.id.btn_browse_id);
        browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getFileIntent();

            }
        });


        // The browse button is forced visible only on API 30 and up; below that it keeps the
        // visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            browse.setVisibility(View.VISIBLE);
        }
        loadInterstitial();
        img = findViewById(R.id.fileclick);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        actionBar.setDisplayHomeAsUpEnabled(true);
        mActivity = this;
        mStringUtils = StringUtils.getInstance();

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation);
        main = findViewById(R.id.mainitem);
        filename_1 = findViewById(R.id.filename);

        extractText = findViewById(R.id.extracttext);

        // Started with a file already chosen: it is set up the same way a list pick is, and it
        // becomes both selectedfile and mRealPath.
        if (getIntent().hasExtra("path")) {
            fileName = getIntent().getStringExtra("name");
            path = getIntent().getStringExtra("path");
            main.setVisibility(View.VISIBLE);
            main.startAnimation(animation);
            filename_1.setText(fileName);
            extractText.setEnabled(true);
            extractText.setClickable(true);
            selectedfile = new File(path);
            mRealPath = selectedfile.getAbsolutePath();
           actionBar.setTitle(fileName);
            extractText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        }

              mFileUtils = new FileUtils(mActivity);
              Environment.getExternalStorageDirectory();
              img.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // A loaded ad is shown first and PdfActivity is opened by its close
                      // callback. Otherwise PdfActivity opens at once, with the path taken from
                      // the picked URI or from selectedfile depending on isFromBrowse.
                      if (interstitialAd.isLoaded()) {
                          displayInterstitial();
                      } else {
                          Intent intent = new Intent(Extract_text_pdf.this, PdfActivity.class);
                          String name;
                          if (isFromBrowse) {
                              intent.putExtra("path", pdfActivityHelper.getFilePathFromURI(Extract_text_pdf.this, selectedFileUri));
                              name = getFileName(selectedFileUri);
                          } else {
                              intent.putExtra("path", selectedfile.getAbsolutePath());
                              name = selectedfile.getName();
                          }
                          intent.putExtra("name", name);
                          startActivity(intent);
                      }

                  }
              });

        extractText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // selectedfile stays null until a list pick, the start extras, or onResume after a
                // picker result sets it.
                if(selectedfile == null) {
                    mStringUtils.showSnackbar(mActivity, "File not Found");
                }
                else {
                    // Refreshed on every tap because extractTextFromPdf clears mRealPath in its
                    // finally block.
                    mRealPath = selectedfile.getAbsolutePath();

                    new MaterialDialog.Builder(mActivity)
                            .title(R.string.creating_txt)
                            .content(R.string.enter_file_name)
                            .input(getString(R.string.example), null, (dialog, input) -> onFileNameEntered(dialog, input))
                            .show();

                }

            }
            // A blank name only shows a snackbar. For input "notes" the check is for "notes.txt":
            // if it exists, an overwrite dialog is shown, and otherwise the input dialog closes
            // and GettingText starts with "notes".
            private void onFileNameEntered(MaterialDialog dialog, CharSequence input) {
                if (mStringUtils.isEmpty(input)) {
                    mStringUtils.showSnackbar(mActivity, R.string.snackbar_name_not_blank);
                    return;
                }

                String outFileName = input.toString();

                if (mFileUtils.isFileExist(outFileName + ".txt")) {
                    DialogUtils.getInstance().createOverwriteDialog(mActivity)
                            .onPositive((dialog1, which) ->
                                            onOverwriteConfirmed(outFileName, dialog1, which))
                            .onNegative((dialog1, which) -> dialog1.dismiss())
                            .show();
                }

                else {
                    dialog.dismiss();

                    GettingText gettingText = new GettingText(getApplicationContext(),outFileName);
                    gettingText.execute();
                }
            }
            // Replaces the file through GettingText, as a new name is written: off the UI thread,
            // with its progress dialog and its result shown.
            private void onOverwriteConfirmed(String outFileName, MaterialDialog dialog, DialogAction which) {
                new GettingText(getApplicationContext(), outFileName).execute();
            }
        });

        initComponent();

    }

    /**
     * Output goes to the default storage location plus the folder string, so mPath becomes that
     * folder followed by the name and ".txt". This runs on GettingText's worker thread, and the
     * text is written only if some page yields non-blank text.
     */
    private void extractTextFromPdf(String fileName) {

        String outpath = StringUtils.getInstance().getDefaultStorageLocation() + getString(R.string.skytechviewer_text);
        mPath=outpath+fileName+".txt";

        File outDir = new File(outpath);
        // mkdirs also creates any missing parent folders.
        if (!outDir.exists()) {
            outDir.mkdirs();
        }

        PdfReader pdfReader = null;
        try {
            StringBuilder text = new StringBuilder();
            pdfReader = new PdfReader(mRealPath);
            int noOfPages = pdfReader.getNumberOfPages();
            // Pages in the reader are numbered from 1, so i is incremented before use; with 3
            // pages the pages read are 1, 2 and 3. Each page is trimmed and followed by one
            // newline.
            for (int i = 0; i < noOfPages; ) {
                i++;
                String pageText= PdfTextExtractor.getTextFromPage(pdfReader, i);

                text.append(pageText.trim());
                text.append("\n");
            }

            pdfReader.close();

            // A PDF with only whitespace text, for example scanned images, writes nothing.
            if (!TextUtils.isEmpty(text.toString().trim())) {

                File textFile = new File(outpath, fileName + ".txt");

                // FileWriter without an append flag truncates an existing file, and that is how a
                // confirmed overwrite replaces the old text.
                FileWriter writer = new FileWriter(textFile);
                writer.append(text.toString());
                writer.flush();
                writer.close();

            } else {
                 mStringUtils.showSnackbar(mActivity, R.string.snack_bar_empty_txt_in_pdf);
                 // Nothing was written, so no file is shown as saved.
                 mPath = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The reader may still be open if the failure happened while reading pages.
            if (pdfReader != null) {
                pdfReader.close();
            }
            mStringUtils.showSnackbar(mActivity, R.string.text_not_extracted);
            mPath = "";
        } finally {
            mRealPath = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }

    }


    private PdfActivity pdfActivityHelper;
    private Uri selectedFileUri;

    /**
     * Asks any app that can supply openable PDF content; the result comes back through
     * onActivityResult with mFileSelectCode. pdfActivityHelper is created here, before any result
     * can arrive, because its getFilePathFromURI is used later for the picked URI.
     */
    private void getFileIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), mFileSelectCode);

        } catch (ActivityNotFoundException ex) {
            mStringUtils.showSnackbar(this, R.string.install_file_manager);
        }

        pdfActivityHelper = new PdfActivity();
    }

    public String getFileName(Uri uri) {
        String scheme = uri.getScheme();
        String result = null;
        if (scheme == null) {
            return null;
        }
        if (scheme.equals("file")) {
            return uri.getLastPathSegment();
        }
        if (scheme.equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    // Throws IllegalArgumentException if the provider returns no display-name
                    // column.
                    int nameIndex = cursor.getColumnIndexOrThrow("_display_name");
                    cursor.moveToFirst();
                    result = cursor.getString(nameIndex);
                }
                cursor.close();
            }
        }
        return result;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a picker result, onActivityResult runs before this, so the new URI is turned into
        // a path and selectedfile. This is repeated on every resume for as long as isFromBrowse
        // stays true.
        if (isFromBrowse) {
            path = pdfActivityHelper.getFilePathFromURI(Extract_text_pdf.this, selectedFileUri);
            fileName= getFileName(selectedFileUri);
            selectedfile = new File(path);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code passed by getFileIntent.
        if (requestCode == mFileSelectCode) {
            if (resultCode == Activity.RESULT_OK) {
                // With no data, selectedFileUri and isFromBrowse keep their earlier values.
                if (data != null){
                    selectedFileUri = data.getData();
                    isFromBrowse = true;
                }

                fileName = getFileName(selectedFileUri);
                main.setVisibility(View.VISIBLE);
                main.startAnimation(animation);
                filename_1.setText(fileName);
                extractText.setEnabled(true);
                extractText.setClickable(true);

                // The extract button later replaces this with selectedfile's path, which onResume
                // derives from the same URI.
                mRealPath = pdfActivityHelper.getFilePathFromURI(Extract_text_pdf.this, selectedFileUri);
                actionBar.setTitle(fileName);
                extractText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            }


        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // set up recycler view
    private void initComponent() {
        // Builds the file list asynchronously; the adapter is attached only in
        // GeneratZip.onPostExecute.
        recyclerView = findViewById(R.id.lv_pdf);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        GeneratZip generatZip = new GeneratZip();
        generatZip.execute();
    }

    // Collects PDF files from the storage directories; on API 30+ also the default and download folders
    public class GeneratZip extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            // getfile returns the same fileList each time, so these assignments add up rather than
            // replace. Because names must be unique, a Downloads "a.pdf" is skipped if dir already
            // held an "a.pdf".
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
            // Runs on the UI thread, after the background scan has finished filling fileList.
            pd.dismiss();
            setAdapter();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pd = new Dialog(Extract_text_pdf.this);

            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setContentView(R.layout.getting_files);

            //progress bar
            ProgressBar progress = pd.findViewById(R.id.progress_pdf);

            pd.setCancelable(false);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(pd.getWindow().getAttributes());

            pd.show();
            pd.getWindow().setAttributes(lp);

        }
    }


    /**
     * Walks dir recursively, adding files whose names end in ".pdf" (case-sensitive). Subfolder
     * results need no merging since they land in fileList directly. A file is skipped when any
     * listed file already has the same name; each check scans the whole list. A null from
     * listFiles, which File gives for a path it cannot list, adds nothing.
     */
    public ArrayList<File> getfile(File dir) {
        File listFile[] = dir.listFiles();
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

    /**
     * The adapter holds fileList, so the rows show what the scans collected, in the order they
     * were found.
     */
    private void setAdapter() {
        adapter = new Duplicate_Adapter(Extract_text_pdf.this, fileList, animation_type);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new Duplicate_Adapter.OnItemClickListener() {
            @Override public void onItemClick(View view, File file, int position) {

                PDFUtils utils = new PDFUtils(mActivity);
                // Encrypted files only produce a message and leave the current selection as it
                // was.
                if (!utils.isPDFEncrypted(String.valueOf(file.getAbsolutePath()))) {
                    selectedfile = file;
                    filename_1.setText(file.getName());
                    main.setVisibility(View.VISIBLE);
                    main.startAnimation(animation);
                    extractText.setEnabled(true);
                    extractText.setClickable(true);
                    extractText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                    // Makes the image click and onResume use selectedfile instead of the earlier
                    // picked URI.
                    isFromBrowse = false;

                }
                else
                {
                    mStringUtils.showSnackbar(Extract_text_pdf.this, "PDF is password protected");
                }

            }

        });
    }


    /**
     * The text field holds the output file name given to extractTextFromPdf, not extracted text.
     */
    public class GettingText extends AsyncTask<String, Integer, String> {

        String text;
        public GettingText(Context context,String text) {
        this.text = text;
        }

        @Override
        protected String doInBackground(String... strings) {
            extractTextFromPdf(text);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // A PDF without text, or one that could not be read or written, left mPath empty;
            // its message stays on screen.
            if (!new File(mPath).exists()) {
                return;
            }
            // Reached only when the .txt file at mPath exists; the save location is then shown on
            // the button, in a snackbar and in a toast.
            viewFile.setVisibility(View.VISIBLE);
            viewFile.setText("File Saved at : Download/DocSuiteFiles"+getString(R.string.skytechviewer_text));

            StringUtils.getInstance().getSnackbarwithAction(mActivity, R.string.snackbar_txtExtracted).show();
            Toast.makeText(Extract_text_pdf.this, "File Saved at : Download/DocSuiteFiles"+getString(R.string.skytechviewer_text),Toast.LENGTH_LONG).show();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot leave the dialog while the file is being written.
            pd = new Dialog(Extract_text_pdf.this);

            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setContentView(R.layout.pdf_to_text_dialog);

            //progress bar
            ProgressBar progress = pd.findViewById(R.id.progress_pdf);

            pd.setCancelable(false);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(pd.getWindow().getAttributes());

            pd.show();
            pd.getWindow().setAttributes(lp);

        }
    }


}
