/*
 * Drives the document tools as a user would, through the AppTest helpers. Each test makes its
 * input files on storage with iText, then opens a tool screen in one of three ways: straight away
 * with a path extra, from the drawer, or from a row of the file search. It answers the tool's
 * dialogs and then reads the files the tool writes into output() to check them. Background tasks
 * run at once, so after a click and idle() the output already exists. One test instead queues the
 * tasks, to finish a scan after its screen has gone.
 */
package com.pelveno.pdfreader.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.pelveno.pdfreader.filereader.UI.Add_Text.Add_Text_Activity;
import com.pelveno.pdfreader.filereader.UI.Compress.Compress_PDF_Act;
import com.pelveno.pdfreader.filereader.UI.Extract_Text_PDF.Extract_text_pdf;
import com.pelveno.pdfreader.filereader.UI.Merge.Merge_PDF_Act;
import com.pelveno.pdfreader.filereader.UI.Psswrd_Protection.ProtectFile_Activity;
import com.pelveno.pdfreader.filereader.UI.Psswrd_Protection.Remove_Password.Remove_Password_Act;
import com.pelveno.pdfreader.filereader.UI.Search_Activity.Searh_Activity;
import com.pelveno.pdfreader.filereader.UI.TxtReaderActivity;
import com.pelveno.pdfreader.filereader.UI.WaterMark.WaterMark_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

public class DocumentToolsTest extends AppTest {

    /**
     * Makes a one-page PDF holding a 300 by 200 picture, first written as picture.png at the
     * storage root; the test below checks that iText stores it Flate-encoded, so a JPEG filter in
     * the output can only come from the compressor.
     */
    private static File imagePdf(String path) throws Exception {
        BufferedImage picture = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        // The fixed seed of 7 makes the same noisy picture on every run.
        Random noise = new Random(7);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setRGB(x, y, noise.nextInt(0xFFFFFF));
            }
        }
        File png = storage("picture.png");
        ImageIO.write(picture, "png", png);
        File file = storage(path);
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.add(Image.getInstance(png.getPath()));
        document.close();
        return file;
    }

    private static File locked(String path, String password) throws Exception {
        return locked(path, password, password);
    }

    /**
     * Writes a plain one-page PDF next to the target with a .plain suffix, then stamps an
     * encrypted copy at the target path with 128-bit standard encryption and no permission bits
     * set.
     */
    private static File locked(String path, String openPassword, String ownerPassword) throws Exception {
        File plain = pdf(path + ".plain", "secret page");
        File file = storage(path);
        PdfStamper stamper = new PdfStamper(new PdfReader(plain.getPath()), new FileOutputStream(file));
        stamper.setEncryption(openPassword.getBytes(), ownerPassword.getBytes(), 0, PdfWriter.STANDARD_ENCRYPTION_128);
        stamper.close();
        return file;
    }

    /**
     * Scans every xref number from 0 upward and returns the /Filter of the first image stream as
     * text, such as "/FlateDecode"; it returns null when the file has no image.
     */
    private static String imageFilter(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        for (int i = 0; i < reader.getXrefSize(); i++) {
            PdfObject object = reader.getPdfObject(i);
            if (object instanceof PRStream && PdfName.IMAGE.equals(((PRStream) object).getAsName(PdfName.SUBTYPE))) {
                return String.valueOf(((PRStream) object).get(PdfName.FILTER));
            }
        }
        return null;
    }

    @Test
    public void compressWritesTheImagesAgainAsJpegAndViewOpensIt() throws Exception {
        File source = imagePdf("Download/photo.pdf");
        assertEquals("/FlateDecode", imageFilter(source));
        Compress_PDF_Act screen = start(Compress_PDF_Act.class, source.getPath());
        ((EditText) screen.findViewById(R.id.pages)).setText("40");
        // The lockfile button is the one that starts the tool here and on the password screens.
        screen.findViewById(R.id.lockfile).performClick();
        idle();
        File compressed = output("photo_edited40.pdf");
        assertEquals("/DCTDecode", imageFilter(compressed));
        screen.findViewById(R.id.view_pdf).performClick();
        // The view button must start the viewer on the compressed file, not on the source.
        assertEquals(compressed.getPath(), shadowOf(screen).getNextStartedActivity().getStringExtra("path"));

        Compress_PDF_Act browsing = fromDrawer(R.id.nav_compress);
        browsing.findViewById(R.id.btn_browse_id).performClick();
        // Answers the file picker the browse button started with a content Uri, as a real picker
        // would; the same authority is used for the extract-text picker further down.
        shadowOf(browsing).receiveResult(shadowOf(browsing).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(browsing, "com.example.fileprovider", source)));
        ((EditText) browsing.findViewById(R.id.pages)).setText("60");
        browsing.findViewById(R.id.lockfile).performClick();
        idle();
        assertEquals("/DCTDecode", imageFilter(output("photo_edited60.pdf")));
    }

    @Test
    public void compressRefusesEntriesOutsideOneToHundredAndEncryptedFiles() throws Exception {
        File source = pdf("Download/entries.pdf", "e");
        Compress_PDF_Act screen = start(Compress_PDF_Act.class, source.getPath());
        for (String entry : new String[]{"101", "ten"}) {
            ((EditText) screen.findViewById(R.id.pages)).setText(entry);
            screen.findViewById(R.id.lockfile).performClick();
            idle();
            assertEquals("Invalid entry", snackbar(screen));
        }
        assertFalse(output("entries_edited101.pdf").exists());

        Compress_PDF_Act lockedScreen = start(Compress_PDF_Act.class, locked("Download/closed.pdf", "pw").getPath());
        assertEquals("PDF is password protected", snackbar(lockedScreen));
        assertFalse(lockedScreen.findViewById(R.id.lockfile).isEnabled());
    }

    @Test
    public void watermarkFromTheSearchDialogAndFromItsScreen() throws Exception {
        pdf("Download/marks.pdf", "page one", "page two");
        Searh_Activity search = fromDrawer(R.id.nav_all_pdf);
        row(search.findViewById(R.id.recyclerView), "marks.pdf").performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 3, 3);
        idle();
        answer("DRAFT");
        List<String> pages = pageTexts(output("marks_watermarked.pdf"));
        assertEquals(2, pages.size());
        // The mark must be on every page and the page's own text kept, here checked on page two.
        assertTrue(pages.get(0).contains("DRAFT") && pages.get(1).contains("DRAFT") && pages.get(1).contains("page two"));

        // The watermark screen must also list PDFs from Documents, not only from Download.
        pdf("Documents/sheet.pdf", "sheet");
        WaterMark_Activity screen = fromDrawer(R.id.nav_watermark);
        row(screen.findViewById(R.id.recyclerView), "sheet.pdf").performClick();
        answer("COPY");
        assertTrue(pageTexts(output("sheet_watermarked.pdf")).get(0).contains("COPY"));
    }

    @Test
    public void passwordIsAddedAndRemovedAndAWrongOneWritesNothing() throws Exception {
        File source = pdf("Download/private.pdf", "hidden text");
        ProtectFile_Activity protect = start(ProtectFile_Activity.class, source.getPath());
        protect.findViewById(R.id.lockfile).performClick();
        answer("s3cret");
        File locked = output("private_encrypted.pdf");
        // Reading without a password must fail with BadPasswordException; only then is the text
        // read back with the password.
        try {
            new PdfReader(locked.getPath());
            throw new AssertionError("opened without its password");
        } catch (BadPasswordException expected) {
            assertEquals("hidden text", PdfTextExtractor.getTextFromPage(new PdfReader(locked.getPath(), "s3cret".getBytes()), 1).trim());
        }

        // Queues the scan task instead of running it, so the screen can be destroyed while its
        // searching dialog is up. The dialog must close with the screen, and the late task must
        // then finish without failing. Running tasks at once is restored afterwards.
        List<Runnable> scan = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scan::add);
        ActivityController<Remove_Password_Act> left = Robolectric.buildActivity(Remove_Password_Act.class).setup();
        Dialog searching = dialog();
        left.pause().stop().destroy();
        assertFalse(searching.isShowing());
        scan.forEach(Runnable::run);
        idle();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Remove_Password_Act unlock = start(Remove_Password_Act.class, locked.getPath());
        int dialogs = ShadowDialog.getShownDialogs().size();
        unlock.findViewById(R.id.lockfile).performClick();
        // One click must show just one new dialog, the password prompt.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        answer("wrong");
        // Decrypting adds "_decrypted" to the name, so the encrypted output gets both suffixes.
        File unlocked = output("private_encrypted_decrypted.pdf");
        assertFalse(unlocked.exists());
        assertEquals(unlock.getString(R.string.wrong_password), snackbar(unlock));

        unlock.findViewById(R.id.lockfile).performClick();
        answer("s3cret");
        assertEquals(Arrays.asList("hidden text"), pageTexts(unlocked));

        // Here the open password differs from the owner password; as the test expects, giving only
        // the open password writes no file and reports a wrong password.
        Remove_Password_Act openOnly = start(Remove_Password_Act.class, locked("Download/elsewhere.pdf", "open", "owner").getPath());
        openOnly.findViewById(R.id.lockfile).performClick();
        answer("open");
        assertFalse(output("elsewhere_decrypted.pdf").exists());
        assertEquals(unlock.getString(R.string.wrong_password), snackbar(openOnly));
    }

    /**
     * Scrolls a phone-sized merge list to a row, so that rows leaving the screen are reused, and
     * checks that each row on screen is ticked just when its file is.
     */
    private static CheckBox mergeRow(Merge_PDF_Act screen, int position, List<String> ticked) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        // An 800-pixel-high list binds only some of the rows, so scrolling far recycles row views
        // for other files.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
            // The file name is the assertion message, so a failure names the row whose tick is
            // wrong.
            assertEquals(name, ticked.contains(name), ((CheckBox) list.getChildAt(i).findViewById(R.id.checkbox)).isChecked());
        }
        // Returns the checkbox of the row at position, which is on screen after the scroll.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkbox);
    }

    @Test
    public void mergeJoinsTheCheckedFilesInTheOrderCheckedAfterScrolling() throws Exception {
        pdf("Download/m_first.pdf", "first 1", "first 2");
        pdf("Documents/m_second.pdf", "second 1");
        for (int i = 0; i < 26; i++) {
            pdf("Documents/m_fill" + i + ".pdf", "fill");
        }
        Merge_PDF_Act screen = fromDrawer(R.id.nav_merge);
        // The screen's own file list gives the adapter positions; indexOf matches by path, since
        // storage() builds a File for the same path.
        List<File> files = ReflectionHelpers.getField(screen, "pdfFiles");
        List<String> ticked = new ArrayList<>();
        mergeRow(screen, files.indexOf(storage("Documents/m_second.pdf")), ticked).setChecked(true);
        ticked.add("m_second.pdf");
        screen.findViewById(R.id.merge).performClick();
        idle();
        assertEquals(screen.getString(R.string.select_two_pdfs), snackbar(screen));

        mergeRow(screen, files.size() - 1, ticked);
        mergeRow(screen, 0, ticked);
        mergeRow(screen, files.indexOf(storage("Download/m_first.pdf")), ticked).setChecked(true);
        ticked.add("m_first.pdf");
        mergeRow(screen, files.size() - 1, ticked);
        screen.findViewById(R.id.merge).performClick();
        answer("joined");
        assertEquals(Arrays.asList("second 1", "first 1", "first 2"), pageTexts(output("joined.pdf")));
        assertEquals(output("joined.pdf").getPath(), shadowOf(screen).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void extractTextWritesTheTextAsksBeforeReplacingAndSkipsAnEmptyPdf() throws Exception {
        File source = pdf("Download/words.pdf", "alpha", "beta");
        Extract_text_pdf screen = start(Extract_text_pdf.class, source.getPath());
        screen.findViewById(R.id.extracttext).performClick();
        answer("notes");
        File notes = output("notes.txt");
        assertEquals("alpha\nbeta\n", new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8));
        assertTrue(screen.findViewById(R.id.btn_viewFile_id).isShown());

        // Changing the file first proves that the confirmed overwrite really writes it again.
        Files.write(notes.toPath(), "old".getBytes());
        Extract_text_pdf again = start(Extract_text_pdf.class, source.getPath());
        again.findViewById(R.id.extracttext).performClick();
        answer("notes");
        MaterialDialog overwrite = (MaterialDialog) dialog();
        // The title comes from the shared overwrite dialog in DialogUtils.
        assertEquals(again.getString(R.string.warning), overwrite.getTitleView().getText().toString());
        overwrite.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("alpha\nbeta\n", new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8));
        assertTrue(again.findViewById(R.id.btn_viewFile_id).isShown());

        Files.write(storage("Download/damaged.pdf").toPath(), "not a pdf".getBytes());
        Extract_text_pdf damaged = start(Extract_text_pdf.class, storage("Download/damaged.pdf").getPath());
        damaged.findViewById(R.id.extracttext).performClick();
        answer("damaged_notes");
        assertEquals(damaged.getString(R.string.text_not_extracted), snackbar(damaged));
        assertFalse(damaged.findViewById(R.id.btn_viewFile_id).isShown());

        // The pick arrives while the screen is paused, and that screen is then destroyed. The next
        // extract screen from the drawer must start with its button disabled, because it has no
        // file of its own.
        ActivityController<Extract_text_pdf> browsing = Robolectric.buildActivity(Extract_text_pdf.class).setup();
        browsing.get().findViewById(R.id.btn_browse_id).performClick();
        browsing.pause();
        shadowOf(browsing.get()).receiveResult(shadowOf(browsing.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(launcher, "com.example.fileprovider", source)));
        browsing.resume().pause().stop().destroy();
        assertFalse(fromDrawer(R.id.nav_extract_text).findViewById(R.id.extracttext).isEnabled());

        Extract_text_pdf empty = start(Extract_text_pdf.class, pdf("Download/blank.pdf", "").getPath());
        empty.findViewById(R.id.extracttext).performClick();
        answer("nothing");
        assertFalse(output("nothing.txt").exists());
        assertEquals(empty.getString(R.string.snack_bar_empty_txt_in_pdf), snackbar(empty));
    }

    @Test
    public void addTextWritesThePagesThenTheTextInTheChosenFont() throws Exception {
        pdf("Download/base.pdf", "base page");
        File text = storage("Documents/lines.txt");
        Files.write(text.toPath(), "line one\nline two\n".getBytes());
        Searh_Activity search = fromDrawer(R.id.nav_all_pdf);
        row(search.findViewById(R.id.recyclerView), "base.pdf").performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 6, 6);
        Add_Text_Activity screen = next(search);
        assertEquals("base.pdf", ((TextView) screen.findViewById(R.id.pdffilename)).getText().toString());
        assertFalse(screen.findViewById(R.id.duplicateremove).isEnabled());

        // Ticking the default boxes in both menu dialogs must store the size and family under
        // these preference keys.
        shadowOf(screen).clickMenuItem(R.id.font_size);
        MaterialDialog size = (MaterialDialog) dialog();
        ((EditText) size.getCustomView().findViewById(R.id.fontInput)).setText("20");
        ((CheckBox) size.getCustomView().findViewById(R.id.cbSetFontDefault)).setChecked(true);
        size.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(screen).clickMenuItem(R.id.font_family);
        MaterialDialog family = (MaterialDialog) dialog();
        ((RadioButton) family.getCustomView().findViewById(R.id.font_courier)).setChecked(true);
        ((CheckBox) family.getCustomView().findViewById(R.id.cbSetDefault)).setChecked(true);
        family.getActionButton(DialogAction.POSITIVE).performClick();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(screen);
        assertEquals(20, preferences.getInt("DefaultFontSize", 0));
        assertEquals("COURIER", preferences.getString("DefaultFontFamily", null));

        row(screen.findViewById(R.id.txtrecycler), "lines.txt").performClick();
        screen.findViewById(R.id.duplicateremove).performClick();
        answer("with_text");
        File written = output("with_text.pdf");
        assertEquals(Arrays.asList("base page", "line one\nline two"), pageTexts(written));
        PdfReader reader = new PdfReader(written.getPath());
        // " 20 Tf" is the PDF operator that sets the font size to 20 on the added page two.
        assertTrue(new String(reader.getPageContent(2)).contains(" 20 Tf"));
        PdfDictionary fonts = reader.getPageN(2).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.FONT);
        // The first font in page two's resources must be Courier, the chosen family.
        assertEquals("/Courier", fonts.getAsDict(fonts.getKeys().iterator().next()).getAsName(PdfName.BASEFONT).toString());

        screen.findViewById(R.id.txtfileclick).performClick();
        // The text-file button opens the reader on the picked file, with its content unchanged.
        TxtReaderActivity textScreen = next(screen);
        assertEquals("line one\nline two\n", ((TextView) textScreen.findViewById(R.id.tv_content)).getText().toString());

        // Writing under the same name again needs the overwrite confirmation. The file still has
        // two pages afterwards, so it is replaced, not added to.
        row(screen.findViewById(R.id.txtrecycler), "lines.txt").performClick();
        screen.findViewById(R.id.duplicateremove).performClick();
        answer("with_text");
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(screen.findViewById(R.id.ViewPDF).isShown());
        assertEquals(2, pageTexts(written).size());

        // A file that is not a PDF must report that it cannot be written, leave the view button
        // hidden and create no output.
        Files.write(storage("Download/damaged.pdf").toPath(), "not a pdf".getBytes());
        Add_Text_Activity damaged = start(Add_Text_Activity.class, storage("Download/damaged.pdf").getPath());
        row(damaged.findViewById(R.id.txtrecycler), "lines.txt").performClick();
        damaged.findViewById(R.id.duplicateremove).performClick();
        answer("from_damaged");
        assertEquals(damaged.getString(R.string.cannot_write_pdf), snackbar(damaged));
        assertFalse(damaged.findViewById(R.id.ViewPDF).isShown());
        assertFalse(output("from_damaged.pdf").exists());
    }
}
