package com.pelveno.pdfreader.filereader.UI.Duplicate_Pages;

import android.content.Context;

import com.pelveno.pdfreader.filereader.UI.Word_ToPDF.Word_Adapter;

import java.io.File;
import java.util.ArrayList;

/**
 * The animated file list of the PDF tool screens: Word_Adapter under the name those screens use.
 */
public class Duplicate_Adapter extends Word_Adapter {

    public interface OnItemClickListener extends Word_Adapter.OnItemClickListener {
    }

    public Duplicate_Adapter(Context context, ArrayList<File> files, int animation_type) {
        super(context, files, animation_type);
    }
}
