/*
 * Lets the user scan a one-dimensional barcode or a QR code through the ZXing IntentIntegrator,
 * then writes the scanned text as one paragraph into a PDF under the public Downloads folder and
 * offers to open it. A tap on a scan view calls openScanner, and the scanner's reply arrives in
 * onActivityResult, which stores the text in scannedText and opens the naming dialog. Accepting a
 * name calls createPdf, which reads scannedText and sets pdfPath. The PDF card then opens the file
 * from pdfName and pdfPath, and createPdf makes the card visible only after it has opened the
 * output file.
 */
package com.pelveno.pdfreader.filereader.UI.BarCodeQrCode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.itextpdf.text.Document;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfWriter;
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.PdfActivity;
import com.pelveno.pdfreader.filereader.UI.WaterMark.FileUtils;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("rawtypes")
public class BarCodeReader extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used as the context for the snackbars shown by
     * createPdf.
     */
    @SuppressLint("StaticFieldLeak")
    Activity activity;

    private final String mTempFileName = "scan_result_temp.txt";

    TextView fileNameView;
    CardView pdfCard;
    /**
     * Holds the latest scan contents, set in onActivityResult before the naming dialog opens and
     * read by createPdf when a name is accepted.
     */
    String scannedText;

    /**
     * pdfPath is set by createPdf before the file is opened, and pdfName by the dialog's accept
     * button; the PDF card's click handler reads both.
     */
    String pdfPath, pdfName;
    File downloadDir;
    String folderName = "ScanResults";

    /**
     * Starts the ZXing scan activity limited to the given formats, with its prompt taken from a
     * string resource and using camera 0; the scanned value comes back through onActivityResult.
     */
    private void openScanner(Collection<String> codeTypes, int promptId) {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(codeTypes);
        integrator.setPrompt(getString(promptId));
        integrator.setCameraId(0);
        integrator.initiateScan();
    }

    private void saveImage(Bitmap finalBitmap, @NonNull String image_name) throws IOException {

        OutputStream fos;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = activity.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, image_name);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + folderName);
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            fos = resolver.openOutputStream(imageUri);

        } else {
            String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + folderName;
            File file = new File(imagesDir);

            if (!file.exists()) {
                file.mkdir();
            }

            File image = new File(imagesDir, image_name + ".png");
            fos = new FileOutputStream(image);
        }

        finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
    }

    /**
     * Asks for a file name for the scanned text; the name is typed without an extension, because
     * both the label and createPdf append .pdf to it.
     */
    private void showCustomDialog() {

        /** Create Dialog **/
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_name);
        dialog.setCancelable(true);

        // input and tv below both resolve the tv_content view, so the link movement method is set
        // on the same field the name is typed into.
        final AppCompatEditText input = dialog.findViewById(R.id.tv_content);

        // These attributes are copied here but are written back to the window only after show(),
        // at the end of this method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        TextView tv = dialog.findViewById(R.id.tv_content);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        /** Get Controls **/
        Button btAccept = dialog.findViewById(R.id.bt_accept);
        Button btDecline = dialog.findViewById(R.id.bt_decline);


        /** Set-up press ok **/
        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null or empty entry keeps the dialog open and marks the field with an error;
                // for an entry such as scan1, the label and pdfName become scan1.pdf and createPdf
                // writes scan1.pdf.
                if (input.getText() != null && !input.getText().toString().equals("")) {
                    fileNameView.setText(input.getText() + ".pdf");
                    pdfName = input.getText() + ".pdf";
                    // createPdf shows the PDF card once the PDF is written.
                    createPdf(input.getText().toString());
                    dialog.dismiss();
                } else {
                    input.setError("Empty");
                }
            }
        });

        /** Set-up press cancel **/
        btDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        /** Starting dialog  **/
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Gets a display name for a uri: a file uri gives its last path segment, and a content uri
     * gives the DISPLAY_NAME of the first row the resolver returns. A missing scheme, any other
     * scheme, a null cursor or an empty cursor gives null, and getColumnIndexOrThrow throws if the
     * provider has no DISPLAY_NAME column.
     */
    public String getFileName(Uri uri) {
        String result = null;
        String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }
        if (scheme.equals("file")) {
            result = uri.getLastPathSegment();
        } else if (scheme.equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() != 0) { // getCount method returns number of rows present in the Cursor
                    int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                    cursor.moveToFirst(); // cursor will point to the first row in the datasource
                    result = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Writes scannedText into fileName plus .pdf inside a folder under the public Downloads
     * directory, then shows a snackbar and reveals the PDF card. A file already present with the
     * same name is overwritten, because FileOutputStream truncates it.
     */
    void createPdf(String fileName) {

        // A4 page; iText takes the margins in the order left 38, right 38, top 50, bottom 38
        // points.
        Document doc = new Document(PageSize.A4, 38, 38, 50, 38);
        doc.getPageSize();
        downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The string resource is appended to the Downloads path with no separator added, so it
        // must begin with one for the folder to land inside Downloads. The result of mkdirs is not
        // checked, so a folder that cannot be created shows up as the FileNotFoundException below.
        File folder = new File(downloadDir.getAbsolutePath() + getString(R.string.skytechviewer_pdf));
        folder.mkdirs();
        String pdfname = fileName + ".pdf";
        final File file = new File(folder, pdfname);
        // pdfPath is assigned before the write is tried, so it already names the new file even
        // when opening that file fails.
        pdfPath = folder + "/" + pdfname;

        PdfWriter docWriter = null;
        try {
            docWriter = PdfWriter.getInstance(doc, new FileOutputStream(file));
        } catch (com.itextpdf.text.DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The file could not be opened, so there is no PDF to show, nor an earlier one.
        if (docWriter == null) {
            StringUtils.getInstance().showSnackbar(activity, R.string.cannot_write_pdf);
            pdfCard.setVisibility(View.GONE);
            return;
        }

        docWriter.setPdfVersion(PdfWriter.VERSION_1_7);

        doc.open();

        // The phrase uses a leading of 14 points and Times Roman at 10.7 points; iText wraps long
        // text across lines and pages as it is added.
        Paragraph p = new Paragraph(new Phrase(14, scannedText, FontFactory.getFont(FontFactory.TIMES_ROMAN, 10.7f)));
        try {
            doc.add(p);
        } catch (com.itextpdf.text.DocumentException e) {
            e.printStackTrace();
        }
        // Closing the document finishes the PDF structure and closes the output stream that was
        // handed to the writer.
        doc.close();
        StringUtils.getInstance().getSnackbarwithAction(activity, R.string.snackbar_pdfCreated).show();
        pdfCard.setVisibility(View.VISIBLE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result == null || result.getContents() == null) {
            StringUtils.getInstance().showSnackbar(this, R.string.scan_cancelled);
        } else {
            if (result != null) {
                // Appending an empty string makes a String copy of the contents; an empty scan
                // still replaces scannedText but opens no dialog.
                scannedText = result.getContents() + "";

                if (!scannedText.equals("")) {
                    showCustomDialog();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code_reader);
        activity = BarCodeReader.this;
        FileUtils mFileUtils = new FileUtils(BarCodeReader.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        PdfActivity pdfActivity = new PdfActivity();
        fileNameView = findViewById(R.id.filename);
        pdfCard = findViewById(R.id.pdfcard);
        // Before the PDF opens, it is recorded in the recent-files table. The insert is skipped
        // when column 1 of any row already holds the same name, so a file with the same name at
        // another path is not added again.
        pdfCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBHelper dbHelper = new DBHelper(BarCodeReader.this);
                List<String> recentNameList = new ArrayList<>();
                Cursor res = dbHelper.showRecent();
                if (res.getCount() != 0) {
                    while (res.moveToNext()) {
                        recentNameList.add(res.getString(1));
                    }
                }
                res.close();
                if (!recentNameList.contains(pdfName)) {
                    dbHelper.insertRecent(0, pdfName, pdfPath);
                }
                dbHelper.close();
                Intent intent = new Intent(BarCodeReader.this, PdfActivity.class);
                intent.putExtra("path", pdfPath);
                intent.putExtra("name", pdfName);
                startActivity(intent);
            }
        });
        // The scan_qrcode view starts a scan limited to one-dimensional formats with the
        // scan_barcode prompt, and the scan_barcode view below starts a QR-only scan with the
        // scan_qrcode prompt.
        findViewById(R.id.scan_qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner(IntentIntegrator.ONE_D_CODE_TYPES, R.string.scan_barcode);
            }
        });
        findViewById(R.id.scan_barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner(IntentIntegrator.QR_CODE_TYPES, R.string.scan_qrcode);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate closes this screen with finish() rather than navigating
        // to a parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
