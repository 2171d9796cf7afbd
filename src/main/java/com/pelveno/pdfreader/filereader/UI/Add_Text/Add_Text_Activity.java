/*
 * Lets the user pick one PDF and one plain-text file, then writes a new PDF in the default storage
 * location. The new PDF holds every page of the chosen PDF, followed by the text on further pages,
 * in a font size and family the user can set. On create, GeneratZip scans storage folders in the
 * background for .pdf and .txt files. It fills two lists whose taps, like results from the system
 * file picker, set pdfPath or txtPath and enable the add button once both kinds are chosen. The
 * add button asks for a file name and checks for an existing file. It then runs AddTextToPDF,
 * which calls addText off the main thread and, through mPath, tells its completion step whether to
 * show the View button.
 */
package com.pelveno.pdfreader.filereader.UI.Add_Text;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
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
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.DrawerActivity;
import com.pelveno.pdfreader.filereader.UI.Duplicate_Pages.Duplicate_Adapter;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;
import com.pelveno.pdfreader.filereader.UI.TxtReaderActivity;
import com.pelveno.pdfreader.filereader.UI.WaterMark.FileUtils;
import com.pelveno.pdfreader.filereader.Utils.DialogUtils;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class Add_Text_Activity extends AppCompatActivity {

    /**
     * Assigned only in getFileIntent; onActivityResult uses it to turn a picker Uri into a file
     * path and display name.
     */
    PdfActivity pdfActivity;


    private RecyclerView pdfReycler, txtrecycler;
    Duplicate_Adapter pdfAdapter;
    LinearLayout pdfItemLayout, txtItemLayout;
    TextView pdfFileNameView, txtFileNameView;
    Intent nextIntent;
    ImageView pdfFileClick, txtFileClick;
    Text_Adapter txtAdapter;
    AdView adView;
    Dialog progressDialog;

    private Uri selectedFileUri;
    Animation slideAnimation;
    /**
     * Filled by getPDFFiles and getTextFiles, which append to these same lists, so a file name
     * seen once is never added again from another folder.
     */
    public ArrayList<File> pdffileList = new ArrayList<>();
    public ArrayList<File> txtfileList = new ArrayList<>();
    InterstitialAd interstitialAd;

    Button browsePdfButton, browseTxtButton;
    AppCompatButton addTextButton, viewPdfButton;
    /**
     * Read by addText as the input files; the add button opens the name dialog only when both are
     * non-null.
     */
    String pdfPath = null, txtPath;
    /**
     * mPath is the output path of the latest addText run, or null after it failed. mFontTitle is
     * the font size dialog title and shows the saved default size, not the current one.
     */
    private String mPath, mFontTitle;
    /**
     * Replaced in onCreate by the saved "DefaultFontSize" (11 if none); applyFontSize accepts only
     * 0 to 1000.
     */
    private int mFontSize = 0;
    private Activity mActivity;
    private SharedPreferences mSharedPreferences;
    private Font.FontFamily mFontFamily;
    /**
     * Entry 0 carries the font size label and entry 1 the font family label; showFontSize and
     * showFontFamily rewrite only those names.
     */
    private ArrayList<EnhancementOptionsEntity> mTextEnhancementOptionsEntityArrayList;
    private StringUtils mStringUtils;
    private FileUtils mFileUtils;
    /**
     * A non-null selectedPdfFile or selectedTxtFile means that kind has been chosen. Each
     * selection path enables the add button only when the other kind is already set.
     * createdPdfFile is set only after a successful write.
     */
    File selectedPdfFile = null, selectedTxtFile = null, createdPdfFile = null;
    private int animation_type = 3, animation_txt = 4;

    /**
     * Used both to pick the MIME type in getFileIntent and as the request code, so
     * onActivityResult can tell which picker returned.
     */
    private final int mPDFFileSelectCode = 0;
    private final int mTXTFileSelectCode = 1;

    /**
     * Runs on AddTextToPDF's background thread with the name the user typed, without extension. It
     * reads the whole text file into memory before touching the PDF. It then copies the PDF page
     * by page and appends the text as one paragraph in the chosen font.
     */
    private void addText(String name, int fontSize, Font.FontFamily fontFamily) {
        String storageLocation = StringUtils.getInstance().getDefaultStorageLocation();
        File file = new File(storageLocation);
        // Creates the folder and any missing parents so the output stream below can open a file
        // inside it.
        if (!file.exists()) {
            file.mkdirs();
        }
        // The storage location is joined directly to the name, so it must end with a path
        // separator. mPath is set before any reading or writing; a step that throws sets it back
        // to null.
        mPath = storageLocation + name + ".pdf";
        try {
            StringBuilder text = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(txtPath));
            String line;

            // readLine drops each line terminator, so one '\n' is added back per line to keep the
            // line breaks; "a\r\nb" becomes "a\nb\n".
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
            PdfReader reader = new PdfReader(pdfPath);
            // Opened once both inputs are read, so that a file that can't be read leaves none.
            FileOutputStream fos = new FileOutputStream(new File(mPath));
            // PdfReader pages are 1-based. The document takes its page size from page 1, and every
            // imported page below is drawn at the lower-left origin onto a page of that size.
            Document document = new Document(reader.getPageSize(1));
            PdfWriter writer = PdfWriter.getInstance(document, fos);
            document.open();
            PdfContentByte contentByte = writer.getDirectContent();
            // Runs from 1 to the page count inclusive; a three-page input gives three copied
            // pages.
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                PdfImportedPage page = writer.getImportedPage(reader, i);

                // iText ignores newPage while the current page is still empty, so page 1 goes onto
                // the first page opened by open() rather than after a blank one.
                document.newPage();
                // The imported page becomes a template placed at (0, 0) in the direct content,
                // which is what marks the page as non-empty for the next newPage.
                contentByte.addTemplate(page, 0, 0);
            }
            document.setPageSize(reader.getPageSize(1));
            // Starts a page after the last copied one, so the text never overlaps imported
            // content.
            document.newPage();
            // Text longer than one page flows onto further pages of the same size as iText adds
            // them.
            Paragraph p = new Paragraph(text.toString(), new Font(fontFamily, fontSize));
            document.add(new Paragraph(p));
            // Closing the document finishes the PDF and closes the writer together with its output
            // stream.
            document.close();
        } catch (Exception e) {
            e.printStackTrace();
            StringUtils.getInstance().showSnackbar(mActivity, R.string.cannot_write_pdf);
            // No PDF was made, so AddTextToPDF shows no View button.
            mPath = null;
        }
    }


    /**
     * Reads the saved family name (TIMES_ROMAN if none) and preselects the radio button at that
     * enum's ordinal. The radio group's children must therefore follow FontFamily's declaration
     * order; for example, TIMES_ROMAN has ordinal 2, so the third child is checked. valueOf throws
     * if the stored name is not an enum constant.
     */
    private void changeFontFamily() {
        String defaultFontFamily = mSharedPreferences.getString("DefaultFontFamily", "TIMES_ROMAN");
        int defaultOrdinal = Font.FontFamily.valueOf(defaultFontFamily).ordinal();
        MaterialDialog dialog = new MaterialDialog.Builder(mActivity)
                .title(String.format(getString(R.string.default_font_family_text), defaultFontFamily))
                .customView(R.layout.dialog_font_family, true)
                .positiveText("Ok")
                .negativeText("Cancel")
                .onPositive((dialog1, which) -> applyFontFamily(dialog1, which))
                .build();

        View view = dialog.getCustomView();
        RadioGroup rg = view.findViewById(R.id.radio_group_font_family);
        RadioButton rb = (RadioButton) rg.getChildAt(defaultOrdinal);
        rb.setChecked(true);

        dialog.show();

    }

    /**
     * Closing the ad makes the listener in loadInterstitial start nextIntent, so callers set
     * nextIntent before calling this.
     */
    private void displayInterstitial() {
        interstitialAd.show();
    }

    /**
     * The title shows the saved default size; a press on Ok hands the typed value to
     * applyFontSize.
     */
    private void editFontSize() {
        new MaterialDialog.Builder(mActivity)
                .title(mFontTitle)
                .customView(R.layout.font_size_dialog, true)
                .positiveText("Ok")
                .negativeText("Cancel")
                .onPositive((dialog1, which) -> applyFontSize(dialog1, which))
                .show();
    }

    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE asks the system for a document that can be opened
     * as a stream, filtered by MIME type. If no app can handle it, a snackbar asks the user to
     * install a file manager. A selectCode other than the two known codes starts no picker.
     */
    private void getFileIntent(int selectCode) {
        if (selectCode == mPDFFileSelectCode) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("application/pdf");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(
                        Intent.createChooser(i, getString(R.string.select_pdf_file)),
                        mPDFFileSelectCode
                );
            } catch (ActivityNotFoundException exception) {
                mStringUtils.showSnackbar(this, R.string.install_file_manager);
            }
        } else if (selectCode == mTXTFileSelectCode) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("text/plain");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(
                        Intent.createChooser(i, getString(R.string.select_text_file)),
                        mTXTFileSelectCode
                );
            } catch (ActivityNotFoundException exception) {
                mStringUtils.showSnackbar(this, R.string.install_file_manager);
            }
        }
        // onActivityResult calls methods on this instance, so a picker result expects this method
        // to have run first.
        pdfActivity = new PdfActivity();
    }

    /**
     * Both lists get their layout managers here, but adapters are attached only in setAdapter once
     * the background scan ends.
     */
    private void initComponent() {
        pdfReycler = findViewById(R.id.pdfrecycler);
        pdfReycler.setLayoutManager(new LinearLayoutManager(this));
        pdfReycler.setHasFixedSize(true);
        txtrecycler = findViewById(R.id.txtrecycler);
        txtrecycler.setLayoutManager(new LinearLayoutManager(this));
        txtrecycler.setHasFixedSize(true);
        new GeneratZip().execute();
    }

    /**
     * Loaded once in onCreate. onAdClosed opens the screen the user tapped before the ad, and the
     * other callbacks do nothing.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_id_Interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                startActivity(nextIntent);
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
     * The checked radio button's label is passed to valueOf, so labels in the layout must match
     * FontFamily names exactly, such as "TIMES_ROMAN". With the checkbox ticked, the choice is
     * also saved as the default that changeFontFamily and onCreate read.
     */
    private void applyFontFamily(MaterialDialog dialog, DialogAction which) {
        View inflatedView = dialog.getCustomView();
        RadioGroup rg = inflatedView.findViewById(R.id.radio_group_font_family);
        int selectedId = rg.getCheckedRadioButtonId();

        RadioButton rb = inflatedView.findViewById(selectedId);
        String fontFamilyText = rb.getText().toString();

        mFontFamily = Font.FontFamily.valueOf(fontFamilyText);

        CheckBox checkBox = inflatedView.findViewById(R.id.cbSetDefault);
        boolean isChecked = checkBox.isChecked();

        if (isChecked) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("DefaultFontFamily", fontFamilyText);
            editor.apply();
        }

        showFontFamily();
    }

    /**
     * Parses the typed value and keeps it only if it lies between 0 and 1000 inclusive. "12" sets
     * mFontSize to 12 and relabels option 0. "1001", "-3" or "abc" show "Invalid Entry" and leave
     * the size unchanged. With the checkbox ticked, the size is saved and mFontTitle is rebuilt
     * from the stored value, so the next dialog shows the new default.
     */
    private void applyFontSize(MaterialDialog dialog, DialogAction which) {
        //Retrieve the Inflated View
        View inflatedView = dialog.getCustomView();

        EditText et = inflatedView.findViewById(R.id.fontInput);
        CheckBox checkBox = (CheckBox) dialog.getCustomView().findViewById(R.id.cbSetFontDefault);

        try {
            int fontSize = Integer.parseInt(String.valueOf(et.getText()));
            if (fontSize <= 1000 && fontSize >= 0) {
                mFontSize = fontSize;
                showFontSize();
                StringUtils.getInstance().showSnackbar(mActivity, R.string.font_size_changed);
                if (checkBox.isChecked()) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putInt("DefaultFontSize", mFontSize);
                    editor.apply();
                    mFontTitle = String.format(
                            getString(R.string.edit_font_size),
                            mSharedPreferences.getInt("DefaultFontSize", 11)
                    );
                }
            } else {
                StringUtils.getInstance().showSnackbar(mActivity, "Invalid Entry");
            }
        } catch (NumberFormatException e) {
            StringUtils.getInstance().showSnackbar(mActivity, "Invalid Entry");
        }

    }

    /**
     * Runs on the main thread after GeneratZip's scan. Both tap handlers follow the same steps as
     * the picker branches of onActivityResult.
     */
    private void setAdapter() {
        pdfAdapter = new Duplicate_Adapter(this, pdffileList, animation_type);
        pdfReycler.setAdapter(pdfAdapter);
        txtAdapter = new Text_Adapter(this, txtfileList, animation_txt);
        txtrecycler.setAdapter(txtAdapter);
        pdfAdapter.setOnItemClickListener(new Duplicate_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, File obj, int position) {
                // A new choice hides the View button because the last created file no longer
                // matches the selection.
                addTextButton.setVisibility(View.VISIBLE);
                viewPdfButton.setVisibility(View.GONE);
                selectedPdfFile = obj;
                pdfFileNameView.setText(obj.getName());
                pdfItemLayout.setVisibility(View.VISIBLE);
                pdfItemLayout.startAnimation(slideAnimation);
                pdfPath = obj.getAbsolutePath();
                if (selectedTxtFile != null) {
                    addTextButton.setEnabled(true);
                    addTextButton.setClickable(true);
                    addTextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });
        txtAdapter.setOnItemClickListener(new Text_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, File obj, int position) {
                addTextButton.setVisibility(View.VISIBLE);
                viewPdfButton.setVisibility(View.GONE);
                selectedTxtFile = obj;
                txtPath = obj.getAbsolutePath();
                txtFileNameView.setText(obj.getName());
                txtItemLayout.setVisibility(View.VISIBLE);
                txtItemLayout.startAnimation(slideAnimation);
                if (selectedPdfFile != null) {
                    addTextButton.setEnabled(true);
                    addTextButton.setClickable(true);
                    addTextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });

    }

    /**
     * Changes only the display name of entry 1; the font used for writing is mFontFamily itself.
     */
    private void showFontFamily() {
        mTextEnhancementOptionsEntityArrayList
                .get(1)
                .setName(String.format(getString(R.string.default_font_family_text), mFontFamily.name()));
    }

    private void showFontSize() {
        mTextEnhancementOptionsEntityArrayList.get(0).setName(
                String.format(getString(R.string.font_size), String.valueOf(mFontSize))
        );
    }

    private void confirmOverwrite(String fileName, MaterialDialog dialog, DialogAction which) {
        // On overwrite, the existing file at the same path is replaced, through AddTextToPDF as a
        // new name is.
        new AddTextToPDF(fileName).execute();

    }

    /**
     * Choosing not to overwrite brings back the name prompt so the user can type another name.
     */
    private void reopenPdfNameDialog(MaterialDialog dialog, DialogAction which) {
        openPdfNameDialog();
    }

    /**
     * A blank name shows a snackbar and nothing is written. Otherwise mFileUtils checks for the
     * name plus the pdf_ext string. A new name is written at once; an existing one first asks
     * whether to overwrite.
     */
    private void onPdfNameEntered(MaterialDialog dialog, CharSequence input) {
        if (StringUtils.getInstance().isEmpty(input)) {
            StringUtils.getInstance().showSnackbar(mActivity, R.string.snackbar_name_not_blank);
        } else {
            String fileName = input.toString();
            if (!mFileUtils.isFileExist(fileName + getString(R.string.pdf_ext))) {
                //Save the PDF
                new AddTextToPDF(fileName).execute();
            } else {
                DialogUtils.getInstance().createOverwriteDialog(mActivity)
                        .onPositive(
                                (dialog1, which) -> confirmOverwrite(fileName, dialog1, which)
                        )
                        .onNegative(
                                (dialog1, which) -> reopenPdfNameDialog(dialog1, which)
                        )
                        .show();
            }
        }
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
            try {
                if (cursor != null && cursor.getCount() != 0) {
                    int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                    cursor.moveToFirst();
                    result = cursor.getString(columnIndex);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Walks the folder tree depth first. The recursive call's return value is not needed because
     * every level appends to the shared pdffileList. Files are matched by a case-sensitive ".pdf"
     * suffix and deduplicated by name only, so a second "a.pdf" in another folder is skipped. A
     * folder that listFiles cannot read adds nothing.
     */
    public ArrayList<File> getPDFFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    getPDFFiles(files[i]);
                } else {
                    if (files[i].getName().endsWith(".pdf")) {
                        boolean booleanpdf = false;
                        for (int j = 0; j < pdffileList.size(); j++) {
                            if (pdffileList.get(j).getName().equals(files[i].getName())) {
                                booleanpdf = true;
                            }
                        }
                        if (!booleanpdf) {
                            pdffileList.add(files[i]);
                        }
                    }
                }
            }
        }
        return pdffileList;
    }

    /**
     * Same walk as getPDFFiles for the ".txt" suffix, appending to txtfileList; "NOTES.TXT" does
     * not match.
     */
    public ArrayList<File> getTextFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    getTextFiles(files[i]);
                } else {
                    if (files[i].getName().endsWith(".txt")) {
                        boolean booleanText = false;
                        for (int j = 0; j < txtfileList.size(); j++) {
                            if (txtfileList.get(j).getName().equals(files[i].getName())) {
                                booleanText = true;
                            }
                        }
                        if (!booleanText) {
                            txtfileList.add(files[i]);
                        }
                    }
                }
            }
        }
        return txtfileList;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)

    public void onActivityResult(int RC, int RQC, Intent i) {
        if (RC == mPDFFileSelectCode) {

            selectedFileUri = null;
            if (RQC == RESULT_OK) {
                if (i != null) {
                    selectedFileUri = i.getData();
                }
                addTextButton.setVisibility(View.VISIBLE);
                viewPdfButton.setVisibility(View.GONE);
                // The path comes from pdfActivity, and selectedPdfFile is built from it, so the
                // add button is enabled the same way as after a tap in the list.
                pdfPath = pdfActivity.getFilePathFromURI(this, selectedFileUri);
                pdfFileNameView.setText(pdfActivity.getFileNamee(selectedFileUri, this));
                selectedPdfFile = new File(pdfPath);
                pdfItemLayout.setVisibility(View.VISIBLE);
                pdfItemLayout.startAnimation(slideAnimation);
                if (selectedTxtFile != null) {
                    addTextButton.setEnabled(true);
                    addTextButton.setClickable(true);
                    addTextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }

            }
        } else if (RC == mTXTFileSelectCode) {
            selectedFileUri = null;
            if (RQC == RESULT_OK) {
                if (i != null) {
                    selectedFileUri = i.getData();
                }
                addTextButton.setVisibility(View.VISIBLE);
                viewPdfButton.setVisibility(View.GONE);
                // Same steps as the PDF branch, filling txtPath and selectedTxtFile instead.
                txtPath = pdfActivity.getFilePathFromURI(this, selectedFileUri);
                txtFileNameView.setText(pdfActivity.getFileNamee(selectedFileUri, this));
                selectedTxtFile = new File(txtPath);
                txtItemLayout.setVisibility(View.VISIBLE);
                txtItemLayout.startAnimation(slideAnimation);
                if (selectedPdfFile != null) {
                    addTextButton.setEnabled(true);
                    addTextButton.setClickable(true);
                    addTextButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }

            }
        }
        super.onActivityResult(RC, RQC, i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__text_);
        ActionBar actionBar = getSupportActionBar();
        adView = findViewById(R.id.adView);
        pdfFileClick = findViewById(R.id.pdffileclick);
        txtFileClick = findViewById(R.id.txtfileclick);
        mActivity = this;
        loadInterstitial();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);

        mFontTitle = String.format(
                getString(R.string.edit_font_size),
                mSharedPreferences.getInt("DefaultFontSize", 11)
        );
        // valueOf throws IllegalArgumentException if the stored name is not a FontFamily constant.
        mFontFamily = Font.FontFamily.valueOf(
                mSharedPreferences.getString("DefaultFontFamily", "TIMES_ROMAN")
        );
        mFontSize = mSharedPreferences.getInt("DefaultFontSize", 11);
        mTextEnhancementOptionsEntityArrayList =
                AddTextEnhancementOptionsUtils.getInstance().getEnhancementOptions(mActivity, mFontTitle, mFontFamily);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        addTextButton = findViewById(R.id.duplicateremove);
        viewPdfButton = findViewById(R.id.ViewPDF);
        // Adds the created file to the recent list only if no recent row already has that file
        // name in column 1, then opens it in PdfActivity with name and path extras. It does
        // nothing before a file has been created.
        viewPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (createdPdfFile != null) {
                    DBHelper dbHelper = new DBHelper(Add_Text_Activity.this);
                    List<String> fileNames = new ArrayList<>();
                    Cursor cursor = dbHelper.showRecent();
                    if (cursor.getCount() != 0) {
                        while (cursor.moveToNext()) {
                            fileNames.add(cursor.getString(1));
                        }
                    }
                    cursor.close();
                    if (!fileNames.contains(createdPdfFile.getName())) {
                        dbHelper.insertRecent(0, createdPdfFile.getName(), createdPdfFile.getPath());
                    }
                    dbHelper.close();
                    Intent intent = new Intent(Add_Text_Activity.this, PdfActivity.class);
                    intent.putExtra("name", createdPdfFile.getName());
                    intent.putExtra("path", createdPdfFile.getAbsolutePath());
                    startActivity(intent);
                }
            }
        });
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both input paths must be set before a file name is asked for.
                if (txtPath != null && pdfPath != null) {
                    openPdfNameDialog();
                } else {
                    mStringUtils.showSnackbar(mActivity, "File not Fount");
                }
            }
        });
        actionBar.setDisplayHomeAsUpEnabled(true);
        mStringUtils = StringUtils.getInstance();
        slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.animation
        );
        pdfItemLayout = findViewById(R.id.pdfmainitem_id);
        txtItemLayout = findViewById(R.id.txtmainitem_id);

        pdfFileNameView = findViewById(R.id.pdffilename);
        txtFileNameView = findViewById(R.id.txtfilename);

        // A caller can pass "name" and "path" to start with that PDF chosen, as a tap on it in the
        // list chooses it.
        if (getIntent().hasExtra("path")) {
            pdfPath = getIntent().getStringExtra("path");
            selectedPdfFile = new File(pdfPath);
            pdfFileNameView.setText(getIntent().getStringExtra("name"));
            pdfItemLayout.setVisibility(View.VISIBLE);
            pdfItemLayout.startAnimation(slideAnimation);
        }
        mFileUtils = new FileUtils(mActivity);
        Environment.getExternalStorageDirectory();
        pdfFileClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built before the ad is shown because onAdClosed starts whatever
                // nextIntent holds at that moment.
                nextIntent = new Intent(Add_Text_Activity.this, PdfActivity.class);
                nextIntent.putExtra("name", selectedPdfFile.getName());
                nextIntent.putExtra("path", selectedPdfFile.getAbsolutePath());
                if (interstitialAd.isLoaded()) {
                    displayInterstitial();
                } else {
                    startActivity(nextIntent);
                }
            }
        });
        txtFileClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(Add_Text_Activity.this.getApplicationContext(), TxtReaderActivity.class);
                // TxtReaderActivity receives the text file's absolute path under the "text" key.
                nextIntent.putExtra("text", selectedTxtFile.getAbsolutePath());
                if (interstitialAd.isLoaded()) {
                    displayInterstitial();
                } else {
                    startActivity(nextIntent);
                }
            }
        });
        initComponent();
        mStringUtils = StringUtils.getInstance();
        browseTxtButton = findViewById(R.id.btn_browseTXT_id);
        browsePdfButton = findViewById(R.id.btn_browsePDF_id);
        browsePdfButton.setOnClickListener(v -> getFileIntent(mPDFFileSelectCode));
        browseTxtButton.setOnClickListener(v -> getFileIntent(mTXTFileSelectCode));

        // Check Android 11
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            browsePdfButton.setVisibility(View.VISIBLE);
            browseTxtButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_text, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen. The two menu items open the font size and font family dialogs,
        // which change only mFontSize and mFontFamily and the option labels.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.font_size:
                editFontSize();
                return true;

            case R.id.font_family:
                changeFontFamily();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The hint comes from the example string with no prefilled text, and the typed name goes to
     * onPdfNameEntered.
     */
    public void openPdfNameDialog() {
        new MaterialDialog.Builder(mActivity)
                .title(R.string.creating_pdf)
                .content(R.string.enter_file_name)
                .input(
                        getString(R.string.example),
                        null,
                        (dialog, input) -> onPdfNameEntered(dialog, input)
                )
                .show();
    }


    /**
     * Always scans DrawerActivity.dir, and on Android 11 or later also dirDefault and
     * dirDownloads, for both PDFs and text files. Because the lists are shared and deduplicated by
     * name, a name found in an earlier folder hides files with the same name in later ones. A
     * cancel-proof progress dialog covers the screen until onPostExecute attaches the adapters on
     * the main thread.
     */
    public class GeneratZip extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            pdffileList = getPDFFiles(DrawerActivity.dir);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pdffileList = getPDFFiles(DrawerActivity.dirDefault);
                pdffileList = getPDFFiles(DrawerActivity.dirDownloads);

            }

            txtfileList = getTextFiles(DrawerActivity.dir);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                txtfileList = getTextFiles(DrawerActivity.dirDefault);
                txtfileList = getTextFiles(DrawerActivity.dirDownloads);

            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog created in onPreExecute is dismissed before the lists appear.
            progressDialog.dismiss();
            setAdapter();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Builds a non-cancelable, title-less dialog. It widens it to the full screen width by
         * copying the window attributes, setting MATCH_PARENT and applying them after show.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(Add_Text_Activity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.getting_files);
            ProgressBar progressBar = progressDialog.findViewById(R.id.progress_pdf);
            progressDialog.setCancelable(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = progressDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            //This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            progressDialog.show();
            window.setAttributes(lp);
        }
    }

    /**
     * Holds the file name without extension. addText reads mFontSize and mFontFamily as they are
     * when the background step starts.
     */
    public class AddTextToPDF extends AsyncTask<String, Integer, String> {
        String fileName;

        public AddTextToPDF(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected String doInBackground(String... strings) {
            addText(fileName, mFontSize, mFontFamily);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // progressDialog is shared with GeneratZip; this task's onPreExecute replaced it, so
            // this dismisses the dialog shown for the write.
            progressDialog.dismiss();
            // addText reports its own failure and leaves mPath null.
            if (mPath == null) {
                return;
            }
            // The View button then shows the file name, and the add button is hidden until a new
            // file is chosen.
            createdPdfFile = new File(mPath);
            viewPdfButton.setVisibility(View.VISIBLE);
            viewPdfButton.setText("View:  " + createdPdfFile.getName());
            addTextButton.setVisibility(View.GONE);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(Add_Text_Activity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.lottie_anim_dialog);
            ProgressBar progressBar = progressDialog.findViewById(R.id.progress_pdf);
            progressDialog.setCancelable(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = progressDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            progressDialog.show();
            window.setAttributes(lp);
        }
    }
}
