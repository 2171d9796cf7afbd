package com.pelveno.pdfreader.filereader.UI.Word_ToPDF;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a .docx document read from a stream into a PDF written to another: readInput takes the
 * text of the document's paragraphs and tables (POI), writeOutput writes each as a PDF paragraph
 * (iText). Failures
 * come out as iText's unchecked ExceptionConverter.
 */
public abstract class Converter {
    protected final InputStream in;
    protected final OutputStream out;
    private final boolean closeInput;
    private final boolean closeOutput;
    private final List<String> paragraphs = new ArrayList<>();

    public Converter(InputStream in, OutputStream out, boolean closeInput, boolean closeOutput) {
        this.in = in;
        this.out = out;
        this.closeInput = closeInput;
        this.closeOutput = closeOutput;
    }

    public abstract void convert();

    protected void readInput() {
        try (XWPFDocument document = new XWPFDocument(in)) {
            for (IBodyElement element : document.getBodyElements()) {
                if (element instanceof XWPFParagraph) {
                    paragraphs.add(((XWPFParagraph) element).getText());
                } else if (element instanceof XWPFTable) {
                    paragraphs.add(((XWPFTable) element).getText());
                }
            }
            if (closeInput) {
                in.close();
            }
        } catch (IOException e) {
            throw new ExceptionConverter(e);
        }
    }

    protected void writeOutput() {
        Document pdf = new Document();
        try {
            PdfWriter writer = PdfWriter.getInstance(pdf, out);
            writer.setCloseStream(closeOutput);
            pdf.open();
            for (String paragraph : paragraphs) {
                // An empty paragraph (a blank line) still takes its line.
                pdf.add(new Paragraph(paragraph.isEmpty() ? " " : paragraph));
            }
            pdf.close();
        } catch (DocumentException e) {
            throw new ExceptionConverter(e);
        }
    }
}
