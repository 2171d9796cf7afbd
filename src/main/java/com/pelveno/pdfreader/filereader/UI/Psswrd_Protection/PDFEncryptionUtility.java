package com.pelveno.pdfreader.filereader.UI.Psswrd_Protection;

import android.app.Activity;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.pelveno.pdfreader.filereader.R;
import com.pelveno.pdfreader.filereader.Utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks for a password, then writes a locked copy of a PDF, or the unlocked copy of a locked one.
 * The copy goes to outputPath, or, when that is null, into the default output folder as
 * name_encrypted.pdf or name_decrypted.pdf.
 */
public class PDFEncryptionUtility {
    private final Activity mActivity;

    private interface PasswordJob {
        void write(String password, String output) throws IOException, DocumentException;
    }

    public PDFEncryptionUtility(Activity activity) {
        mActivity = activity;
    }

    /**
     * The password opens the copy and is also its owner password.
     */
    public void setPassword(String path, String outputPath) {
        askPassword(R.string.set_password, outputPath(path, outputPath, "_encrypted"), (password, output) -> {
            PdfReader reader = new PdfReader(path);
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(output));
            byte[] bytes = password.getBytes();
            stamper.setEncryption(bytes, bytes, PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY, PdfWriter.STANDARD_ENCRYPTION_128);
            stamper.close();
            reader.close();
        });
    }

    /**
     * A wrong password writes nothing and says so; so does an open password that is not also the
     * owner password, which the stamper refuses.
     */
    public void removePassword(String path, String outputPath) {
        askPassword(R.string.remove_password, outputPath(path, outputPath, "_decrypted"), (password, output) -> {
            PdfReader reader = new PdfReader(path, password.getBytes());
            if (!reader.isOpenedWithFullPermissions()) {
                throw new BadPasswordException(mActivity.getString(R.string.wrong_password));
            }
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(output));
            stamper.close();
            reader.close();
        });
    }

    private String outputPath(String path, String outputPath, String suffix) {
        return outputPath != null ? outputPath
                : StringUtils.getInstance().getDefaultStorageLocation() + new File(path).getName().replace(".pdf", suffix + ".pdf");
    }

    private void askPassword(int title, String output, PasswordJob job) {
        new MaterialDialog.Builder(mActivity)
                .title(title)
                .content(R.string.enter_password)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .input(null, null, false, (dialog, input) -> {
                    try {
                        job.write(input.toString(), output);
                        StringUtils.getInstance().showSnackbar(mActivity, mActivity.getString(R.string.pdf_saved, output));
                    } catch (BadPasswordException e) {
                        StringUtils.getInstance().showSnackbar(mActivity, R.string.wrong_password);
                    } catch (IOException | DocumentException e) {
                        new File(output).delete();
                        StringUtils.getInstance().showSnackbar(mActivity, R.string.cannot_write_pdf);
                    }
                })
                .show();
    }
}
