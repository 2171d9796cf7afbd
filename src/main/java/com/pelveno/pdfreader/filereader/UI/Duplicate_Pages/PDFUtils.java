package com.pelveno.pdfreader.filereader.UI.Duplicate_Pages;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.parser.PdfImageObject;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.UI.Psswrd_Protection.OnPDFCompressedInterface;
import com.pelveno.pdfreader.filereader.UI.Psswrd_Protection.OnPdfReorderedInterface;
import com.pelveno.pdfreader.filereader.Utils.PageRenderer;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The PDF work of the page and compress screens, done with iText; page images come from Android's
 * PdfRenderer.
 */
public class PDFUtils {
    /** Width in pixels of the page images that the reorder screen shows. */
    private static final int PAGE_IMAGE_WIDTH = 240;

    private final Activity mActivity;

    public PDFUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * True when the file is encrypted, whether it needs a password to open or only restricts what
     * may be done with it. A file that cannot be read as a PDF counts as not encrypted.
     */
    public boolean isPDFEncrypted(String path) {
        PdfReader reader = null;
        try {
            reader = new PdfReader(path);
            return reader.isEncrypted();
        } catch (BadPasswordException e) {
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Writes a copy of the PDF whose images are stored again as JPEG at the given quality (0-100),
     * in the background; the listener hears before and after.
     */
    public void compressPDF(String inputPath, String outputPath, int quality, OnPDFCompressedInterface listener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                listener.pdfCompressionStarted();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    compress(inputPath, outputPath, quality);
                    return true;
                } catch (IOException | DocumentException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                listener.pdfCompressionEnded(outputPath, success);
            }
        }.execute();
    }

    private void compress(String inputPath, String outputPath, int quality) throws IOException, DocumentException {
        PdfReader reader = new PdfReader(inputPath);
        for (int i = 0; i < reader.getXrefSize(); i++) {
            PdfObject object = reader.getPdfObject(i);
            if (object == null || !object.isStream()
                    || !PdfName.IMAGE.equals(((PRStream) object).getAsName(PdfName.SUBTYPE))) {
                continue;
            }
            PRStream stream = (PRStream) object;
            Bitmap bitmap;
            try {
                byte[] bytes = new PdfImageObject(stream).getImageAsBytes();
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException e) {
                bitmap = null;
            }
            // An image in a form that Android cannot read is kept as it is.
            if (bitmap == null) {
                continue;
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
            stream.clear();
            stream.setData(jpeg.toByteArray(), false, PRStream.NO_COMPRESSION);
            stream.put(PdfName.TYPE, PdfName.XOBJECT);
            stream.put(PdfName.SUBTYPE, PdfName.IMAGE);
            stream.put(PdfName.FILTER, PdfName.DCTDECODE);
            stream.put(PdfName.WIDTH, new PdfNumber(bitmap.getWidth()));
            stream.put(PdfName.HEIGHT, new PdfNumber(bitmap.getHeight()));
            stream.put(PdfName.BITSPERCOMPONENT, new PdfNumber(8));
            stream.put(PdfName.COLORSPACE, PdfName.DEVICERGB);
        }
        reader.removeUnusedObjects();
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(outputPath));
        stamper.setFullCompression();
        stamper.close();
        reader.close();
    }

    /**
     * Draws the pages of the PDF at path (the file that uri names) in the background and hands the
     * images to the listener, or tells it that the file could not be drawn.
     */
    public void reorderPdfPages(Uri uri, String path, OnPdfReorderedInterface listener) {
        new AsyncTask<Void, Void, List<Bitmap>>() {
            @Override
            protected void onPreExecute() {
                listener.onPdfReorderStarted();
            }

            @Override
            protected List<Bitmap> doInBackground(Void... voids) {
                List<Bitmap> pages = new ArrayList<>();
                try {
                    PageRenderer.render(path, PAGE_IMAGE_WIDTH, (index, page) -> pages.add(page));
                    return pages;
                } catch (IOException | RuntimeException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Bitmap> pages) {
                if (pages == null) {
                    listener.onPdfReorderFailed();
                } else {
                    listener.onPdfReorderCompleted(pages);
                }
            }
        }.execute();
    }

    /**
     * Writes the pages listed in pages ("3,1,2": 1-based page numbers, in their new order) of the
     * input into the output file. False, with a message, when it could not be written.
     */
    public boolean reorderRemovePDF(String inputPath, String outputPath, String pages) {
        try {
            List<Integer> order = new ArrayList<>();
            for (String page : pages.split(",")) {
                order.add(Integer.parseInt(page.trim()));
            }
            PdfReader reader = new PdfReader(inputPath);
            reader.selectPages(order);
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(outputPath));
            stamper.close();
            reader.close();
            StringUtils.getInstance().showSnackbar(mActivity, R.string.snackbar_pdfCreated);
            return true;
        } catch (IOException | DocumentException | RuntimeException e) {
            StringUtils.getInstance().showSnackbar(mActivity, R.string.cannot_write_pdf);
            return false;
        }
    }
}
