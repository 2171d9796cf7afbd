/*
 * Tests the page tools: splitting a PDF into page images and back into a PDF, turning pages into
 * images, removing and reordering pages, and dropping duplicate pages. Page images land under
 * DocSuiteImages in DCIM, named by the source's base name and a page index counted from 0. Written
 * PDFs land in the output folder or under storage. Helpers build PDFs with chosen page sizes,
 * report where each page's image is drawn, and fire items of a screen's action mode through its
 * private actionMode field.
 */
package com.pelveno.pdfreader.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.Matrix;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.pelveno.pdfreader.filereader.UI.Duplicate_Pages.Remove_Duplicate_Activity;
import com.pelveno.pdfreader.filereader.UI.PDFToImage.GettingIMages_Activity;
import com.pelveno.pdfreader.filereader.UI.PDFToImage.PdfToImage_Activity;
import com.pelveno.pdfreader.filereader.UI.Remove_Pages.ReOrder_Pages_Activity;
import com.pelveno.pdfreader.filereader.UI.Remove_Pages.Remove_pages_Acti;
import com.pelveno.pdfreader.filereader.UI.Split.GetImages_ForSplit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PageToolsTest extends AppTest {

    /**
     * Folder under public DCIM where page images are written.
     */
    private static File image(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "DocSuiteImages/" + name);
    }

    /** A PDF with a page of each size (width, height in points), each page with its number. */
    private static File sizedPdf(String path, int... sizes) throws Exception {
        File file = storage(path);
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        // sizes holds width and height pairs; for example, 300, 420, 360, 360 gives page 0 at 300
        // by 420 and page 1 at 360 by 360.
        for (int i = 0; i < sizes.length; i += 2) {
            document.setPageSize(new Rectangle(sizes[i], sizes[i + 1]));
            // Each size is set before open or newPage, because iText applies the page size when a
            // page begins.
            if (i == 0) {
                document.open();
            } else {
                document.newPage();
            }
            // i / 2 numbers the pages from 0.
            document.add(new Paragraph("page " + i / 2));
        }
        document.close();
        return file;
    }

    /** Each page's size, then where its image lies on it: "width x height: x,y width x height". */
    private static List<String> imagePages(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        List<String> pages = new ArrayList<>();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            Rectangle size = reader.getPageSize(i);
            // Sizes are cut to whole points in the string.
            StringBuilder page = new StringBuilder((int) size.getWidth() + "x" + (int) size.getHeight() + ":");
            new PdfReaderContentParser(reader).processContent(i, new RenderListener() {
                @Override
                public void renderImage(ImageRenderInfo info) {
                    // For an unrotated image, I31 and I32 give the lower-left corner and I11 and
                    // I22 the drawn width and height; a page with no image keeps only its size.
                    Matrix place = info.getImageCTM();
                    page.append(" ").append((int) place.get(Matrix.I31)).append(",").append((int) place.get(Matrix.I32))
                            .append(" ").append((int) place.get(Matrix.I11)).append("x").append((int) place.get(Matrix.I22));
                }

                @Override
                public void beginTextBlock() {
                }

                @Override
                public void renderText(TextRenderInfo info) {
                }

                @Override
                public void endTextBlock() {
                }
            });
            pages.add(page.toString());
        }
        return pages;
    }

    private static void actionModeItem(Activity screen, int id) {
        // The ActionMode is read from the screen's private field by reflection, and the item is
        // performed through its MenuBuilder as a tap would be; idle then lets its work finish.
        ActionMode mode = ReflectionHelpers.getField(screen, "actionMode");
        ((MenuBuilder) mode.getMenu()).performItemAction(mode.getMenu().findItem(id), 0);
        idle();
    }

    /** Splits the selected pages into a PDF of that name. */
    private static void splitInto(Activity split, String name) {
        actionModeItem(split, R.id.action_split);
        AlertDialog nameDialog = (AlertDialog) dialog();
        // The dialog's EditText takes the name, and the positive button starts the write.
        find(nameDialog.getWindow().getDecorView(), EditText.class).setText(name);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void splitWritesTheSelectedPagesSharesDeletesAndShowsAnImage() throws Exception {
        // As on a device, DCIM lies in the storage that FileProvider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Three pages in portrait, square and landscape sizes; opening the split screen renders
        // them to splitme0.png through splitme2.png.
        File source = sizedPdf("Download/splitme.pdf", 300, 420, 360, 360, 420, 300);
        GetImages_ForSplit split = start(GetImages_ForSplit.class, source.getPath());
        RecyclerView grid = split.findViewById(R.id.recyclerView);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(image("splitme2.png").exists());

        // A plain tap, before any selection, opens the image by its path.
        row(grid, "splitme0.png").performClick();
        assertEquals(image("splitme0.png").getPath(), shadowOf(split).getNextStartedActivity().getStringExtra("path"));

        // A long click starts a selection; splitting into a folder that does not exist fails with
        // a snackbar and keeps the convert button hidden.
        row(grid, "splitme0.png").performLongClick();
        splitInto(split, "no_such_folder/one_page");
        assertEquals(split.getString(R.string.cannot_write_pdf), snackbar(split));
        assertFalse(split.findViewById(R.id.convert).isShown());

        // A new selection of pages 0 and 2 writes a PDF whose pages keep each source page's size,
        // with the image filling the page from 0,0.
        row(grid, "splitme0.png").performLongClick();
        row(grid, "splitme2.png").performClick();
        splitInto(split, "two_pages");
        assertEquals(Arrays.asList("300x420: 0,0 300x420", "420x300: 0,0 420x300"), imagePages(output("two_pages.pdf")));
        // The convert button then opens the new PDF.
        split.findViewById(R.id.convert).performClick();
        assertEquals(output("two_pages.pdf").getPath(), shadowOf(split).getNextStartedActivity().getStringExtra("path"));

        row(grid, "splitme1.png").performLongClick();
        // Share wraps a SEND_MULTIPLE intent in a chooser, and the selected image goes out as a
        // content Uri under the shared storage.
        actionModeItem(split, R.id.action_share);
        Intent share = shadowOf(split).getNextStartedActivity();
        Intent images = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, images.getAction());
        // The start hands the streams on as ClipData, as it does on a device.
        assertEquals(1, images.getClipData().getItemCount());
        assertEquals("content://com.example.fileprovider/storage/DCIM/DocSuiteImages/splitme1.png",
                String.valueOf(images.getClipData().getItemAt(0).getUri()));

        row(grid, "splitme1.png").performLongClick();
        // Delete asks for confirmation; once it is accepted, the image file is gone and the grid
        // drops to two images.
        actionModeItem(split, R.id.action_delete);
        dialog().findViewById(R.id.bt_accept).performClick();
        idle();
        assertFalse(image("splitme1.png").exists());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void aBlankPageIsLeftOutOfTheSplitAndTheLaterPagesAreMadeAndADamagedPdfGivesNone() throws Exception {
        // The middle page is empty, so no image is made for it; the third page keeps index 2 in
        // its name, and the toast counts 2 pages.
        File source = pdf("Download/blankmid.pdf", "one", "", "three");
        GetImages_ForSplit split = start(GetImages_ForSplit.class, source.getPath());
        assertEquals(2, ((RecyclerView) split.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertFalse(image("blankmid1.png").exists());
        assertTrue(image("blankmid2.png").exists());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("PDF Splited 2 Pages"));

        // Bytes that are not a PDF give the cannot-open snackbar and an empty grid.
        File damaged = storage("Download/damaged.pdf");
        Files.write(damaged.toPath(), "not a pdf".getBytes());
        GetImages_ForSplit none = start(GetImages_ForSplit.class, damaged.getPath());
        assertEquals(none.getString(R.string.cannot_open_pdf), snackbar(none));
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void pdfToImagesWritesEveryPageFromTheListScreen() throws Exception {
        pdf("Download/pictures.pdf", "first", "second");
        File other = pdf("Documents/other_p.pdf", "x");
        PdfToImage_Activity list = fromDrawer(R.id.nav_pdf_to_image);
        RecyclerView files = list.findViewById(R.id.recyclerView);
        // The PDF to Image list can delete a file through its row menu.
        row(files, "other_p.pdf").findViewById(R.id.textViewOptions).performClick();
        popupItem("Delete");
        assertFalse(other.exists());

        // Tapping a file opens an image grid with one PNG per page, and tapping an image opens it
        // by path.
        row(files, "pictures.pdf").performClick();
        GettingIMages_Activity images = next(list);
        RecyclerView grid = images.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(image("pictures0.png").exists() && image("pictures1.png").exists());
        row(grid, "pictures1.png").performClick();
        assertEquals(image("pictures1.png").getPath(), shadowOf(images).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void removeAndSortPagesWritesThePagesKeptInTheirNewOrderAndOpensAgainAfterBrowse() throws Exception {
        File source = pdf("Documents/sortme.pdf", "p1", "p2", "p3");
        pdf("Documents/sort_other.pdf", "q1", "q2");
        // The intent started from the drawer is built into a controller, so the screen can be
        // paused and resumed around the file picker as on a device.
        launcher.onNavigationItemSelected(((NavigationView) launcher.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_remove_pages));
        ActivityController<Remove_pages_Acti> browsing = Robolectric.buildActivity(Remove_pages_Acti.class, shadowOf(launcher).getNextStartedActivity()).setup();
        Remove_pages_Acti screen = browsing.get();
        screen.findViewById(R.id.btn_browse_id).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        browsing.pause();
        // The picker returns a FileProvider content Uri, and the screen then shows the picked
        // file's name.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(screen, "com.example.fileprovider", source)));
        browsing.resume();
        assertEquals("sortme.pdf", ((TextView) screen.findViewById(R.id.filename)).getText().toString());
        // Continuing starts the reorder screen for a result; the request is peeked so the result
        // can be handed back to it.
        screen.findViewById(R.id.lockfile).performClick();
        idle();
        Intent asked = shadowOf(screen).peekNextStartedActivityForResult().intent;
        ReOrder_Pages_Activity reorder = next(screen);
        RecyclerView pages = reorder.findViewById(R.id.recyclerView);
        assertEquals(3, pages.getAdapter().getItemCount());
        // Removing page 2 and moving page 3 up leaves the order 3,1, which is reported with
        // SameFile false.
        row(pages, "Page 2").findViewById(R.id.remove).performClick();
        row(pages, "Page 3").findViewById(R.id.move_up).performClick();
        reorder.findViewById(R.id.done).performClick();
        Intent result = shadowOf(reorder).getResultIntent();
        assertEquals("3,1", result.getStringExtra("result"));
        assertFalse(result.getBooleanExtra("SameFile", true));

        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, result);
        // The output name is the source name plus _edited and the order, and the file lands in the
        // storage root rather than beside the picked file.
        File edited = storage("sortme_edited3,1.pdf");
        assertEquals(Arrays.asList("p3", "p1"), pageTexts(edited));
        screen.findViewById(R.id.view_pdf).performClick();
        assertEquals(edited.getPath(), shadowOf(screen).getNextStartedActivity().getStringExtra("path"));

        // Picking another file from the list survives a pause and resume, and the reorder screen
        // then shows its two pages.
        row(screen.findViewById(R.id.lv_pdf), "sort_other.pdf").performClick();
        browsing.pause().resume();
        screen.findViewById(R.id.lockfile).performClick();
        idle();
        ReOrder_Pages_Activity other = next(screen);
        assertEquals(2, ((RecyclerView) other.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // A fresh screen, opened after the old one is destroyed, has no file chosen, so the
        // continue button is off.
        browsing.pause().stop().destroy();
        Remove_pages_Acti again = fromDrawer(R.id.nav_remove_pages);
        assertFalse(again.findViewById(R.id.lockfile).isEnabled());
    }

    @Test
    public void unchangedPagesWriteNothing() throws Exception {
        File source = pdf("Download/keepme.pdf", "k1", "k2");
        // Pressing done without any change reports SameFile true.
        Remove_pages_Acti screen = start(Remove_pages_Acti.class, source.getPath());
        screen.findViewById(R.id.lockfile).performClick();
        idle();
        Intent asked = shadowOf(screen).peekNextStartedActivityForResult().intent;
        ReOrder_Pages_Activity reorder = next(screen);
        reorder.findViewById(R.id.done).performClick();
        assertTrue(shadowOf(reorder).getResultIntent().getBooleanExtra("SameFile", false));
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, shadowOf(reorder).getResultIntent());
        idle();
        // No file is written under the name that the order 1,2 would give, and the file_order
        // snackbar is shown.
        assertFalse(storage("Download/keepme_edited1,2.pdf").exists());
        assertEquals(screen.getString(R.string.file_order), snackbar(screen));
    }

    @Test
    public void removeDuplicatePagesKeepsTheFirstOfEachAndOffersToViewIt() throws Exception {
        // The repeated A and B pages go while the first of each stays, so 5 pages become 3 and the
        // message counts 2 removed. The result is named with _unique and goes in the output
        // folder.
        File source = pdf("Download/twice.pdf", "A", "B", "A", "B", "C");
        Remove_Duplicate_Activity screen = start(Remove_Duplicate_Activity.class, source.getPath());
        assertEquals(Arrays.asList("A", "B", "C"), pageTexts(output("twice_unique.pdf")));
        assertEquals("2 duplicate pages removed: twice_unique.pdf", ((TextView) screen.findViewById(R.id.tv_content)).getText());
        screen.findViewById(R.id.view_pdf).performClick();
        assertEquals(output("twice_unique.pdf").getPath(), shadowOf(screen).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void aFileWithoutDuplicatePagesIsLeftAlone() throws Exception {
        File source = pdf("Download/once.pdf", "A", "B");
        Remove_Duplicate_Activity screen = start(Remove_Duplicate_Activity.class, source.getPath());
        // With nothing to remove, no _unique file is written and the screen says so.
        assertFalse(output("once_unique.pdf").exists());
        assertEquals(screen.getString(R.string.no_duplicate_pages), ((TextView) screen.findViewById(R.id.tv_content)).getText());
    }
}
