package com.pelveno.pdfreader.filereader.UI.Psswrd_Protection;

/**
 * Told when PDFUtils.compressPDF starts and ends; the end carries the output path and whether the
 * file was written.
 */
public interface OnPDFCompressedInterface {
    void pdfCompressionStarted();

    void pdfCompressionEnded(String path, Boolean success);
}
