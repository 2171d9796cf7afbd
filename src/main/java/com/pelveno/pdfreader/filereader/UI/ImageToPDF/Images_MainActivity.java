/*
 * Builds a PDF from a list of images and then offers the result for viewing. The image list comes
 * from the launching intent's "imagepaths" extra or from the image picker's result. The create
 * button asks for a file name and then runs CreatingPdf, which writes one A4 page per image into a
 * folder under the public Downloads directory while a modal progress dialog is shown. Tapping the
 * card shown on success records the file in the recent-files database if that name is not there
 * yet, then opens PdfActivity directly or once a loaded interstitial ad is closed. The name
 * dialog, the task and the card share pdfName, pdfPath and mImagesUri, so pdfName must be set
 * before the task runs and pdfPath before the card is tapped.
 */
package com.pelveno.pdfreader.filereader.UI.ImageToPDF;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfWriter;
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Images_MainActivity extends AppCompatActivity {

    public static final String AUTHORITY_APP = "com.example.pdfreader";
    /**
     * Stays null until the first successful picker result, and is then handed back to the picker
     * on the next "select images" tap.
     */
    ArrayList<Uri> selectedImageUris;

    /**
     * Request code shared by startActivityForResult and the check in onActivityResult; the two
     * values must stay equal.
     */
    private static final int INTENT_REQUEST_GET_IMAGES = 13;


    /**
     * Set from the name dialog before CreatingPdf runs; the task appends ".pdf" to it.
     */
    String pdfName;
    /**
     * Full output path, assigned inside doInBackground and read later by the card click and the
     * ad-close handler.
     */
    String pdfPath;


    TextView selectedImagesView;
    AppCompatButton createPdfButton;
    TextView fileNameView;

    LinearLayout pdfCardLayout;


    private Activity mActivity;
    /**
     * Image locations as strings: either the launcher's "imagepaths" strings or each picked Uri
     * turned into a string.
     */
    public ArrayList<String> mImagesUri = new ArrayList<>();


    AdView adView;


    Dialog progressDialog;

    File outputDirectory;


    Animation buttonAnimation;

    /**
     * Written by the name dialog alongside pdfName.
     */
    private String m_Text = "";


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or a missing result intent leave both the current list and the UI
        // unchanged.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == INTENT_REQUEST_GET_IMAGES) {

                // The list is replaced rather than appended to, so a new pick discards the earlier
                // selection.
                mImagesUri.clear();

                selectedImageUris = data.getParcelableArrayListExtra("image_uris");


                if (selectedImageUris.size() > 0) {

                    for (int i = 0; i < selectedImageUris.size(); i++) {
                        mImagesUri.add(selectedImageUris.get(i).toString());

                    }

                    // A fresh selection hides the card of any previously built PDF and re-enables
                    // the create button that onPostExecute disabled.
                    pdfCardLayout.setVisibility(View.GONE);
                    createPdfButton.setEnabled(true);
                    createPdfButton.setClickable(true);
                    selectedImagesView.setVisibility(View.VISIBLE);
                    selectedImagesView.setText("You have Selected :" + String.valueOf(mImagesUri.size()) + " images.");
                    createPdfButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images__main);
        mActivity = Images_MainActivity.this;


        buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation);


        selectedImagesView = findViewById(R.id.selectedimages);
        fileNameView = findViewById(R.id.filename);


        loadInterstitial();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adView = findViewById(R.id.adView);
        AdRequest mAdRequest = new AdRequest.Builder().build();
        adView.loadAd(mAdRequest);

        pdfCardLayout = findViewById(R.id.pdfcard);
        createPdfButton = findViewById(R.id.pdfCreate);


        //for receiving image paths passed in by the launching activity
        mImagesUri = new ArrayList<>();
        if (getIntent().hasExtra("imagepaths")) {
            // The list created just above is replaced by the extra, so the UI below reports the
            // launcher's count, e.g. "You have Selected :3 images." for three paths.
            mImagesUri = getIntent().getStringArrayListExtra("imagepaths");

            pdfCardLayout.setVisibility(View.GONE);
            selectedImagesView.setVisibility(View.VISIBLE);
            selectedImagesView.setText("You have Selected :" + String.valueOf(mImagesUri.size()) + " images.");
            createPdfButton.setEnabled(true);
            createPdfButton.setClickable(true);
            createPdfButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }


        pdfCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //creating reference object for Database Class;

                final DBHelper myDb = new DBHelper(Images_MainActivity.this);

                //collection of insertedPdfName
                List<String> insertedPdfName = new ArrayList<>();


                // Column index 1 of each recent row is collected as the stored name and compared
                // with pdfName; a name already listed is not inserted again, even if its path
                // differs.
                Cursor c = myDb.showRecent();

                if (c.getCount() != 0) {
                    while (c.moveToNext()) {
                        //adding values of specific column
                        insertedPdfName.add(c.getString(1));
                    }
                }
                c.close();


                //checking for existing data
                //condition check for same name
                if (!insertedPdfName.contains(pdfName)) {
                    //inserting data into database
                    myDb.insertRecent(0, pdfName, pdfPath);
                }
                myDb.close();

                //Show Interstitial Ad if it is loaded, it opens the pdf when closed
                if (interstitialAd.isLoaded()) {
                    displayInterstitial();
                } else {



                    // directly start activity
                    Intent intent = new Intent(Images_MainActivity.this, PdfActivity.class);
                    intent.putExtra("path", pdfPath);
                    intent.putExtra("name", pdfName);
                    startActivity(intent);
                }



            }
        });


        //on Adding more Images

        findViewById(R.id.selectimages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;

                // Passing the earlier selection under the same "image_uris" key that the result
                // uses hands the previous pick back to the picker.
                if (selectedImageUris != null) {
                    intent = new Intent(getApplicationContext(), ImagePickerActivity.class);
                    intent.putParcelableArrayListExtra("image_uris", selectedImageUris);

                } else {
                    intent = new Intent(getApplicationContext(), ImagePickerActivity.class);
                }

                startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);

            }
        });

        //on create new pdf
        createPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name dialog, and with it PDF creation, only starts when at least one image
                // is in the list; otherwise a snackbar explains why.
                if (mImagesUri.size() > 0) {
                    showCustomDialog();

                } else {
                    StringUtils.getInstance().showSnackbar(mActivity, R.string.no_images_selected);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner loaded in onCreate; the null check covers an activity destroyed
        // before the view lookup ran.
        if (adView != null) {
            adView.destroy();
        }

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate simply closes this screen.
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs the page writing off the UI thread: onPreExecute shows the progress dialog,
     * doInBackground returns null on success or an error message, and onPostExecute updates the UI
     * accordingly.
     */
    public class CreatingPdf extends AsyncTask<String, Integer, String> {
        ProgressBar progressBar;


        @Override
        protected String doInBackground(String... strings) {


            // Zero margins let each image use the whole A4 page, 595 by 842 points.
            Document document = new Document(PageSize.A4);
            document.setMargins(0, 0, 0, 0);
            Log.v("stage 2", "Document Created");

            Rectangle pageSize = document.getPageSize();

            outputDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The string resource is appended directly to the Downloads path to form the output
            // folder, and mkdirs creates it if it is missing.
            File outputFile = new File(outputDirectory.getAbsolutePath() + getString(R.string.skytechviewer_pdf));
            outputFile.mkdirs();
            String pdf = pdfName + ".pdf";
            // An existing file with the same name is overwritten by the FileOutputStream below.
            pdfPath = outputFile + "/" + pdf;


            try {

                PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfPath));
                Log.v("Stage 3", "Pdf writer");
                document.open();

                Log.v("Stage 4", "Document opened");

                for (int j = 0; j < mImagesUri.size(); j++) {
                    Image img = Image.getInstance(mImagesUri.get(j));
                    // 0.09 times 30 is 2.7, and the int cast truncates it to compression level 2.
                    double level = 0.09 * 30;
                    img.setCompressionLevel((int) level);
                    img.setBorder(Image.BOX);
                    img.setBorderWidth(5);

                    Log.v("Stage 5", "Image compressed " + level);
                    Log.v("Stage 6", "Image path adding");
                    // scaleToFit keeps the aspect ratio, so a 1000 by 500 image becomes 595 by
                    // 297.5 points.
                    img.scaleToFit((document.getPageSize().getWidth() - 0),
                            (document.getPageSize().getHeight() - 0));

                    // center the image on the page
                    img.setAbsolutePosition((pageSize.getWidth() - img.getScaledWidth()) / 2, (pageSize.getHeight() - img.getScaledHeight()) / 2);


                    Log.v("Stage 7", "Image Alignments");

                    // The footer is drawn before the image is added, while pdfWriter still reports
                    // the page the image will land on.
                    addPageNumber(pageSize, pdfWriter);

                    document.add(img);
                    // Each image ends its page, so the document gets exactly one page per list
                    // entry.
                    document.newPage();
                    // Passes the zero-based index, which onProgressUpdate turns into a percentage.
                    publishProgress(j);
                }

                Log.v("Stage 8", "Image adding");

                document.close();
                Log.v("Stage 8", "Record inserted in database");

            } catch (Exception e) {
                e.printStackTrace();
                // Nothing usable was written: the file is removed, and onPostExecute shows the
                // message instead of the PDF card.
                new File(pdfPath).delete();
                return getString(R.string.cannot_write_pdf);
            }

            // Closing the document a second time changes nothing.
            document.close();


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            progressDialog.dismiss();
            if (s != null) {
                StringUtils.getInstance().showSnackbar(mActivity, s);
                return;
            }


            pdfCardLayout.setVisibility(View.VISIBLE);
            pdfCardLayout.startAnimation(buttonAnimation);

            // After a successful build the create button is turned red and disabled until
            // onActivityResult enables it again for a new selection.
            createPdfButton.setClickable(false);
            selectedImagesView.setVisibility(View.VISIBLE);
            createPdfButton.setBackgroundColor(getResources().getColor(R.color.red_200));
            createPdfButton.setEnabled(false);
            createPdfButton.startAnimation(buttonAnimation);


        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // For 4 images the bar reads 25 after the first page (index 0) and 100 after the last
            // (index 3).
            progressBar.setProgress((values[0] + 1) * 100 / mImagesUri.size());


        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();
            // The dialog cannot be cancelled, so the user cannot interact with the screen while
            // pages are written; onPostExecute dismisses it.
            progressDialog = new Dialog(Images_MainActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.create_pdfloading);
            progressBar = progressDialog.findViewById(R.id.progress_pdf);
            progressDialog.setCancelable(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(progressDialog.getWindow().getAttributes());


            progressDialog.show();



            // The attributes copied before show() are applied again once the dialog is on screen.
            progressDialog.getWindow().setAttributes(lp);


        }
    }


    /**
     * Centres the footer horizontally, 297.5 points on A4, at 25 points above the page's bottom
     * edge.
     */
    private void addPageNumber(com.itextpdf.text.Rectangle pagesize, PdfWriter pdfWriter) {
        ColumnText.showTextAligned(pdfWriter.getDirectContent(), Element.ALIGN_CENTER,
                getPhrase(pdfWriter, "pg_num_style_page_x_of_n", mImagesUri.size()),
                (pagesize.getRight() + pagesize.getLeft()) / 2,
                pagesize.getBottom() + 25, 0);
    }

    @NonNull
    private Phrase getPhrase(PdfWriter pdfWriter, String style, int pageCount) {
        Phrase pageNumber;
        switch (style) {
            case "pg_num_style_page_x_of_n":
                pageNumber = new Phrase(String.format("Page %d of %d", pdfWriter.getPageNumber(), pageCount));
                break;
            case "pg_num_style_x_of_n":
                pageNumber = new Phrase(String.format("%d of %d", pdfWriter.getPageNumber(), pageCount));
                break;
            default:
                pageNumber = new Phrase(String.format("%d", pdfWriter.getPageNumber()));
        }
        return pageNumber;
    }


    //Interstitial Ad Code Start

    InterstitialAd interstitialAd;


    /**
     * Loads one interstitial when the activity is created; the listener's onAdClosed is the only
     * callback that acts.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(Images_MainActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_id_Interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                // pdfPath and pdfName are read when the ad closes, so they reflect the latest
                // build.
                Intent intent = new Intent(Images_MainActivity.this, PdfActivity.class);
                intent.putExtra("path", pdfPath);
                intent.putExtra("name", pdfName);
                startActivity(intent);
            }

            @Override
            public void onAdLeftApplication() {
            }
        });

    }

    private void displayInterstitial() {
        // Called only after isLoaded() is checked in the card click handler.
        interstitialAd.show();
    }
    //Interstitial Ad Code End



    private void showCustomDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_name);

        // Cancelling or pressing decline leaves pdfName unchanged and starts no task.
        dialog.setCancelable(true);


        final AppCompatEditText editText = dialog.findViewById(R.id.tv_content);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());


        TextView textView = dialog.findViewById(R.id.tv_content);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        Button btn_yes = dialog.findViewById(R.id.bt_accept);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //proceed only if a pdf name was entered
                if (editText.getText() != null && !editText.getText().toString().isEmpty()) {


                    //setting name on display text
                    fileNameView.setText(editText.getText().toString() + ".pdf");


                    //setting name
                    pdfName = editText.getText().toString();

                    m_Text = editText.getText().toString();


                    dialog.dismiss();
                    new CreatingPdf().execute();


                } else {
                    // showing error on the input field
                    editText.setError("Empty");

                }
            }
        });

        Button btn_no = dialog.findViewById(R.id.bt_decline);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // As with the progress dialog, the copied window attributes are reapplied after show().
        dialog.getWindow().setAttributes(lp);
    }


}
