/*
 * Tests the screens that make new PDFs from images, Word documents and scanned codes. Each test
 * makes its input in storage and drives the screen through its buttons, the name dialog and
 * simulated activity results. It then reads the written PDF's page texts and the snackbar. Image
 * and scan PDFs go under DocSuitePDF in Downloads, and Word output goes to the output folder.
 */
package com.pelveno.pdfreader.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gun0912.tedpicker.ImagePickerActivity;
import com.pelveno.pdfreader.filereader.DB.DBHelper;
import com.pelveno.pdfreader.filereader.UI.BarCodeQrCode.BarCodeReader;
import com.pelveno.pdfreader.filereader.UI.ImageToPDF.Images_MainActivity;
import com.pelveno.pdfreader.filereader.UI.Word_ToPDF.Word_toPDF_Activity;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class NewPdfTest extends AppTest {

    /**
     * Folder under public Downloads where image and scan PDFs are written.
     */
    private static File scanned(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "DocSuitePDF/" + name);
    }

    /**
     * Writes a 120 by 80 PNG at the storage path for the picker to find.
     */
    private static void picture(String path, Color color) throws Exception {
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(color);
        image.getGraphics().fillRect(0, 0, 120, 80);
        ImageIO.write(image, "png", storage(path));
    }

    /** Opens the picker from the screen, ticks just the rows given, and hands its result back. */
    private static void pick(Images_MainActivity screen, int... rows) throws Exception {
        screen.findViewById(R.id.selectimages).performClick();
        // The request is peeked rather than taken, so the same intent can be matched when the
        // result is handed back.
        Intent asked = shadowOf(screen).peekNextStartedActivityForResult().intent;
        ImagePickerActivity picker = next(screen);
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        // Every row is unticked first, so only the listed rows end up picked; an empty list picks
        // nothing.
        for (int i = 0; i < list.getCount(); i++) {
            list.setItemChecked(i, false);
        }
        for (int row : rows) {
            list.setItemChecked(row, true);
        }
        // The picker's first Button confirms the choice and sets its result.
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(screen).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void imagesBecomeOnePageEachWithItsNumberAndTheCardOpensThePdf() throws Exception {
        // Pictures and DCIM both feed the picker, and rows 0 and 1 pick both images.
        picture("Pictures/a_red.png", Color.RED);
        picture("DCIM/b_blue.png", Color.BLUE);
        Images_MainActivity screen = fromDrawer(R.id.nav_images_to_pdf);
        pick(screen, 0, 1);
        assertEquals("You have Selected :2 images.", ((TextView) screen.findViewById(R.id.selectedimages)).getText());

        screen.findViewById(R.id.pdfCreate).performClick();
        name("album");
        // Each image becomes one page carrying its page number out of the total.
        assertEquals(Arrays.asList("Page 1 of 2", "Page 2 of 2"), pageTexts(scanned("album.pdf")));
        // Opening from the card starts the viewer on the new file and records it as recent.
        screen.findViewById(R.id.pdfcard).performClick();
        assertEquals(scanned("album.pdf").getPath(), shadowOf(screen).getNextStartedActivity().getStringExtra("path"));
        assertEquals(1, new DBHelper(screen).showRecent().getCount());

        pick(screen, 0, 1);
        // An image that is picked and then deleted before creation makes writing fail: a snackbar
        // appears, the card is hidden and no file is written.
        assertTrue(storage("DCIM/b_blue.png").delete());
        screen.findViewById(R.id.pdfCreate).performClick();
        name("album_two");
        assertEquals(screen.getString(R.string.cannot_write_pdf), snackbar(screen));
        assertFalse(screen.findViewById(R.id.pdfcard).isShown());
        assertFalse(scanned("album_two.pdf").exists());
    }

    @Test
    public void noImagesShowsTheSnackbarAndAnEmptyNameIsRefused() throws Exception {
        picture("Pictures/only.png", Color.GREEN);
        Images_MainActivity screen = fromDrawer(R.id.nav_images_to_pdf);
        pick(screen, 0);
        screen.findViewById(R.id.pdfCreate).performClick();
        // An empty name puts the error Empty on the field and keeps the dialog open.
        name("");
        assertEquals("Empty", ((EditText) dialog().findViewById(R.id.tv_content)).getError());
        assertTrue(dialog().isShowing());

        dialog().dismiss();
        // Picking no rows makes the create button show a snackbar straight away, with no name
        // dialog.
        pick(screen);
        screen.findViewById(R.id.pdfCreate).performClick();
        assertEquals(screen.getString(R.string.no_images_selected), snackbar(screen));
    }

    @Test
    public void wordToPdfWritesTheDocumentsText() throws Exception {
        XWPFDocument docx = new XWPFDocument();
        // The empty middle paragraph comes out as a line holding one space, and all three lines
        // sit on a single page.
        for (String text : new String[]{"Title line", "", "Second paragraph."}) {
            docx.createParagraph().createRun().setText(text);
        }
        docx.write(new FileOutputStream(storage("Documents/report.docx")));
        Word_toPDF_Activity screen = fromDrawer(R.id.nav_word_to_pdf);
        row(screen.findViewById(R.id.lv_pdf), "report.docx").performClick();
        screen.findViewById(R.id.lockfile).performClick();
        name("report_pdf");
        assertEquals(Arrays.asList("Title line\n \nSecond paragraph."), pageTexts(output("report_pdf.pdf")));
        screen.findViewById(R.id.view_pdf).performClick();
        assertEquals(output("report_pdf.pdf").getPath(), shadowOf(screen).getNextStartedActivity().getStringExtra("path"));

        // A file that is not a Word document yields no PDF and no success snackbar.
        Files.write(storage("Documents/broken.docx").toPath(), "not a document".getBytes());
        Word_toPDF_Activity again = fromDrawer(R.id.nav_word_to_pdf);
        row(again.findViewById(R.id.lv_pdf), "broken.docx").performClick();
        again.findViewById(R.id.lockfile).performClick();
        name("broken_pdf");
        assertFalse(output("broken_pdf.pdf").exists());
        assertNotEquals("PDF Created", snackbar(again));
    }

    @Test
    public void scannedTextIsWrittenToTheNamedPdfAndACancelledScanSaysSo() throws Exception {
        BarCodeReader screen = fromDrawer(R.id.nav_scan);
        // The scan_qrcode button asks for formats that include EAN_13, while scan_barcode asks for
        // QR_CODE only.
        screen.findViewById(R.id.scan_qrcode).performClick();
        Intent barcode = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", barcode.getAction());
        assertTrue(barcode.getStringExtra("SCAN_FORMATS").contains("EAN_13"));
        screen.findViewById(R.id.scan_barcode).performClick();
        Intent qr = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("QR_CODE", qr.getStringExtra("SCAN_FORMATS"));

        // A successful scan asks for a name and writes the scanned text as the only page.
        shadowOf(screen).receiveResult(qr, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "https://example.org/item/42").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        name("scan_one");
        assertEquals(Arrays.asList("https://example.org/item/42"), pageTexts(scanned("scan_one.pdf")));
        screen.findViewById(R.id.pdfcard).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // The card opens the viewer with both the path and the file name.
        assertEquals(scanned("scan_one.pdf").getPath(), open.getStringExtra("path"));
        assertEquals("scan_one.pdf", open.getStringExtra("name"));

        shadowOf(screen).receiveResult(qr, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "42"));
        // A name inside a folder that does not exist makes writing fail and hides the card.
        name("no_such_folder/scan_one");
        assertEquals(screen.getString(R.string.cannot_write_pdf), snackbar(screen));
        assertFalse(screen.findViewById(R.id.pdfcard).isShown());

        // A cancelled scan writes nothing and reports it in a snackbar.
        shadowOf(screen).receiveResult(barcode, Activity.RESULT_CANCELED, null);
        assertEquals("Scan cancelled", snackbar(screen));
        assertFalse(scanned("scan_two.pdf").exists());
    }
}
