/*
 * Runs the inherited conversion in two steps: readInput first, then writeOutput, over the streams
 * and close flags given to the constructor.
 */
package com.pelveno.pdfreader.filereader.UI.Word_ToPDF;

import java.io.InputStream;
import java.io.OutputStream;

public class DocxToPDFConverter extends Converter {

    public DocxToPDFConverter(InputStream in, OutputStream out, boolean closeInput, boolean closeOutput) {
        super(in, out, closeInput, closeOutput);
    }

    @Override
    public void convert() {
        readInput();
        writeOutput();
    }

}
