/*
 * Lets the user pick a .docx file and convert it into a PDF saved in the default storage location.
 * The file comes either from a scan of external storage or from a path passed in the launching
 * Intent. onCreate wires the buttons and calls initComponent, which starts GeneratZip; that task
 * walks storage in the background and then builds a Word_Adapter whose row taps set selectedFile.
 * The convert button opens a naming dialog that stores pdfName and runs CreatePDFFromWord, which
 * calls ConvertToPDF and records createdPdfFile. The view button adds that file to the recent list
 * if its name is missing, then opens it in PdfActivity.
 */
package com.pelveno.pdfreader.filereader.UI.Word_ToPDF;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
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
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.Duplicate_Pages.PDFUtils;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;
import com.pelveno.pdfreader.filereader.UI.WaterMark.FileUtils;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Word_toPDF_Activity extends AppCompatActivity{

    private Activity mActivity;
    /**
     * Filled by getfile across all of its recursive calls and handed directly to Word_Adapter.
     */
    public ArrayList<File> fileList = new ArrayList<>();
    /**
     * Must be set before initComponent runs, because GeneratZip scans from here.
     */
    File storageDirectory;
    private StringUtils mStringUtils;
    AppCompatButton convertButton;
    Word_Adapter wordAdapter;
    String filePath;
    String fileName;
    private FileUtils mFileUtils;
    private PDFUtils mPDFUtils;
    Button viewPdfButton;
    AdView adView;
    /**
     * Passed to Word_Adapter, which forwards it to ItemAnimation.
     */
    private int animation_type = 3;
    File createdPdfFile = null;
    /**
     * Shared by both background tasks; each one's onPreExecute replaces it with a new dialog.
     */
    Dialog loadingDialog;
    LinearLayout mainItemLayout;
    TextView fileNameText;
    Animation itemAnimation;
    File selectedFile = null;
    private RecyclerView recyclerView;
    /**
     * Set by the naming dialog just before CreatePDFFromWord is executed and used as the output
     * file's base name.
     */
    String pdfName = "";

    /**
     * Reads selectedFile and pdfName from the enclosing activity when doInBackground runs, so both
     * must already be set when execute is called.
     */
    @SuppressLint("StaticFieldLeak")
    public class CreatePDFFromWord extends AsyncTask<String, Integer, String>
    {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot leave the dialog while the task runs. It is
            // dismissed in onPostExecute.
            // Only this conversion's PDF may be opened from the view button.
            createdPdfFile = null;
            loadingDialog = new Dialog(Word_toPDF_Activity.this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.gettext_dialog);
            loadingDialog.setCancelable(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(loadingDialog.getWindow().getAttributes());
            loadingDialog.show();
            loadingDialog.getWindow().setAttributes(lp);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected String doInBackground(String... strings) {

            //path to store the new pdf
            String newPDFPAth = StringUtils.getInstance().getDefaultStorageLocation() + pdfName + ".pdf";

            // The document is converted, then createdPdfFile and a snackbar are set. Any exception
            // is caught, so the task always reaches onPostExecute.
            Uri docxPath = Uri.parse(selectedFile.getAbsolutePath());

            // The output path is the default storage location followed by pdfName and ".pdf". A
            // name of "notes" gives the location followed by "notes.pdf".
            try {
                // Initialize InputStream
                final InputStream inputStream = getContentResolver().openInputStream(Uri.fromFile(selectedFile));
                // Opened only to tell a missing file apart, so it is closed at once.
                inputStream.close();
                // A RuntimeException from the converter deletes the partial output and is
                // rethrown, then lands in the generic Exception branch below.
                ConvertToPDF(selectedFile.getAbsolutePath(), newPDFPAth);

                StringUtils.getInstance().showSnackbar(mActivity, "PDF Created");

                // Reached only when ConvertToPDF returns without throwing.
                createdPdfFile = new File(newPDFPAth);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                StringUtils.getInstance().showSnackbar(mActivity, "File not found");
            } catch (IOException e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                StringUtils.getInstance().showSnackbar(mActivity, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                StringUtils.getInstance().showSnackbar(mActivity, e.getMessage());
            }
            // The result is not used by onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Runs on every path, including after a catch branch. The view button is shown only
            // when this conversion wrote its PDF; convertButton is disabled either way.
            loadingDialog.dismiss();
            if (createdPdfFile != null) {
                viewPdfButton.setVisibility(View.VISIBLE);
            }
            // The button stays disabled until another row is tapped in the list, which re-enables
            // it.
            convertButton.setEnabled(false);
            convertButton.setBackgroundColor(getResources().getColor(R.color.red_200));
        }
    }

    /**
     * A document that can't be read leaves no PDF behind.
     */
    public void ConvertToPDF(String SrcFilePath, String outputFilePath) throws IOException {
        // Opening the output stream creates or truncates the target file before conversion begins.
        FileInputStream inputStream = new FileInputStream(SrcFilePath);
        FileOutputStream outputStream = new FileOutputStream(outputFilePath);
        try {
            // Both close flags are true, so the converter receives responsibility for closing the
            // streams on the success path.
            new DocxToPDFConverter(inputStream, outputStream, true, true).convert();
        } catch (RuntimeException e) {
            // On failure the streams are closed here before the partial file is deleted, and the
            // same exception is rethrown to the caller.
            inputStream.close();
            outputStream.close();
            new File(outputFilePath).delete();
            throw e;
        }
    }

    /**
     * Walks the directory tree depth first and collects regular files whose names end in ".docx".
     * The match is case sensitive, so "a.DOCX" is skipped. Files are added to fileList itself, and
     * the same list is returned.
     */
    public ArrayList<File> getfile(File dir) {

        String pdfPattern = ".docx";
        File listFile[] = dir.listFiles();
        // listFiles gives null for a directory that cannot be listed, and such directories are
        // skipped.
        if (listFile != null && listFile.length > 0) {

            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {

                    // The return value is not needed, because the recursive call adds to the same
                    // fileList.
                    getfile(listFile[i]);

                }

                else {

                    if (listFile[i].getName().endsWith(pdfPattern)){

                        boolean booleanpdf = false;

                        // Duplicates are judged by name alone. If /a/x.docx is found first, a
                        // later /b/x.docx is left out.
                        for (int j = 0; j < fileList.size(); j++){

                            if (fileList.get(j).getName().equals(listFile[i].getName()))
                            {
                                booleanpdf = true;
                            }
                        }

                        if (!booleanpdf){

                            fileList.add(listFile[i]);

                        }
                    }
                }
            }
        }
        return fileList;
    }

    private void initComponent()
    {
        recyclerView = findViewById(R.id.lv_pdf);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Starts the storage scan. The adapter is only created in that task's onPostExecute.
        new Word_toPDF_Activity.GeneratZip().execute();
    }

    /**
     * Scans external storage off the main thread behind a dialog that cannot be cancelled, then
     * fills the list.
     */
    @SuppressLint("StaticFieldLeak")
    public class GeneratZip extends AsyncTask<String, Integer, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            loadingDialog = new Dialog(Word_toPDF_Activity.this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.search_files);
            final ProgressBar progressPDF = loadingDialog.findViewById(R.id.progress_pdf);
            loadingDialog.setCancelable(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(loadingDialog.getWindow().getAttributes());
            loadingDialog.show();
            loadingDialog.getWindow().setAttributes(lp);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected String doInBackground(String... strings) {

            // getfile returns fileList itself, so this assignment keeps the same accumulated list.
            fileList = getfile(storageDirectory);

            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            // Runs on the main thread after the scan, so the adapter sees the finished list.
            setAdapter();
        }
    }

    private void setAdapter()
    {
        // The adapter holds fileList directly rather than a copy.
        wordAdapter = new Word_Adapter(this, fileList, animation_type);
        recyclerView.setAdapter(wordAdapter);

        wordAdapter.setOnItemClickListener(new Word_Adapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, File obj, int position) {

                // Choosing a file re-enables convertButton and hides the view button left over from
                // an earlier conversion.
                selectedFile = obj;
                fileNameText.setText(obj.getName());
                mainItemLayout.setVisibility(View.VISIBLE);
                mainItemLayout.startAnimation(itemAnimation);

                // Enables the convert button and makes it clickable. The conversion task's
                // onPostExecute disabled it.
                convertButton.setEnabled(true);
                convertButton.setClickable(true);

                convertButton.setEnabled(true);
                convertButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                viewPdfButton.setVisibility(View.GONE);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_to_p_d_f_);


        ActionBar actionBar = getSupportActionBar();
        adView = findViewById(R.id.adView);
        ImageView addMoreFiles = findViewById(R.id.fileclick);
        mActivity = Word_toPDF_Activity.this;

        mPDFUtils = new PDFUtils(this);


        // Requests and loads a banner ad into adView.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        convertButton = findViewById(R.id.lockfile);
        viewPdfButton = findViewById(R.id.view_pdf);

        viewPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // createdPdfFile is set only once a conversion has written its PDF, so this does
                // nothing before that.
                if (createdPdfFile != null) {
                    DBHelper dbHelper = new DBHelper(Word_toPDF_Activity.this);
                    List<String> allNames = new ArrayList<>();
                    Cursor cursor = dbHelper.showRecent();
                    // Column 1 of each recent row is read as the file name.
                    if (cursor.getCount() != 0) {
                        while (cursor.moveToNext()) {
                            String name = cursor.getString(1);
                            allNames.add(name);
                        }
                    }
                    cursor.close();
                    // The recent entry is matched by name only, so a PDF with the same name in
                    // another folder is not added again.
                    if (!allNames.contains(createdPdfFile.getName())) {
                        dbHelper.insertRecent(0, createdPdfFile.getName(), createdPdfFile.getPath());
                    }
                    dbHelper.close();
                    Intent intent = new Intent(Word_toPDF_Activity.this, PdfActivity.class);
                    intent.putExtra("name", createdPdfFile.getName());
                    intent.putExtra("path", createdPdfFile.getAbsolutePath());
                    startActivity(intent);
                }
            }
        });

        actionBar.setDisplayHomeAsUpEnabled(true);

        mStringUtils = StringUtils.getInstance();

        itemAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation);
        mainItemLayout = findViewById(R.id.mainitem);
        fileNameText = findViewById(R.id.filename);

        // A launching Intent with a "path" extra preselects that file, skipping the list.
        if (getIntent().hasExtra("path")) {
            fileName = getIntent().getStringExtra("name");
            filePath = getIntent().getStringExtra("path");

            // When PDFUtils reports the path as encrypted, the file is not preselected and only a
            // snackbar is shown.
            boolean isProtected = new PDFUtils(mActivity).isPDFEncrypted(filePath);

            if (!isProtected) {
                mainItemLayout.setVisibility(View.VISIBLE);
                mainItemLayout.startAnimation(itemAnimation);

                fileNameText.setText(fileName);
                convertButton.setEnabled(true);
                convertButton.setClickable(true);

                selectedFile = new File(filePath);
                actionBar.setTitle(fileName);
                convertButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            } else {
                StringUtils.getInstance().showSnackbar(mActivity, "PDF is password protected");
            }
        }

        mFileUtils = new FileUtils((mActivity));
        // This is set before initComponent, because GeneratZip reads it when its background work
        // starts.
        storageDirectory = Environment.getExternalStorageDirectory();

        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedFile != null) {
                    showCustomDialog();
                } else {
                    StringUtils.getInstance().showSnackbar(mActivity, "File not selected");
                }
            }
        });

        // Called last, after every view and the storage directory are ready for the scan task and
        // the adapter.
        initComponent();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }

        // Dismisses any loading dialog still showing so it does not outlive the activity's window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the action bar's home button is handled here. It closes the activity, and every
        // other item goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }


    /**
     * Asks for the output name. An empty entry shows an error and keeps the dialog open, while a
     * non-empty one starts the conversion.
     */
    private void showCustomDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(Word_toPDF_Activity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_name);
        dialog.setCancelable(true);

        // This and textView below look up the same R.id.tv_content view.
        final AppCompatEditText name = dialog.findViewById(R.id.tv_content);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        TextView textView = dialog.findViewById(R.id.tv_content);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        Button dialogButton = dialog.findViewById(R.id.bt_accept);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a null or empty entry is rejected. Spaces or path characters are kept as
                // typed in the file name.
                if (name.getText() == null || name.getText().toString().isEmpty()) {
                    name.setError("Empty");
                } else {

                    pdfName = name.getText().toString();
                    dialog.dismiss();

                    CreatePDFFromWord createPDFFromWord = new CreatePDFFromWord();
                    // Each confirm starts a new task instance, because an AsyncTask can be
                    // executed only once.
                    createPDFFromWord.execute();

                }
            }
        });
        Button dialogButton1 = dialog.findViewById(R.id.bt_decline);
        dialogButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Display custom dialog
        dialog.show();
        // lp was copied from the window's attributes before show and is written back after it.
        dialog.getWindow().setAttributes(lp);
    }
}
