/*
 * Walks external storage recursively for .jpg, .jpeg and .png files, lists their names sorted by
 * full path in a multiple-choice list, pre-ticks those whose file Uri came in the image_uris
 * extra, and on Done returns the ticked ones' file Uris in that extra with RESULT_OK.
 */
package com.gun0912.tedpicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Small working replacement for TedPicker's image picker, which no registry serves: lists the
 * images found on storage, lets the user tick them, and hands them back as file Uris in the
 * "image_uris" extra of the result. Uris passed in that extra are ticked at the start.
 */
public class ImagePickerActivity extends Activity {
    public static final String EXTRA_IMAGE_URIS = "image_uris";

    private final ArrayList<File> images = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findImages(Environment.getExternalStorageDirectory());
        Collections.sort(images);
        ArrayList<String> names = new ArrayList<>();
        for (File image : images) {
            names.add(image.getName());
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<Uri> chosen = getIntent().getParcelableArrayListExtra(EXTRA_IMAGE_URIS);
        for (int i = 0; chosen != null && i < images.size(); i++) {
            list.setItemChecked(i, chosen.contains(Uri.fromFile(images.get(i))));
        }
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> returnChosen());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done);
        setContentView(layout);
    }

    private void findImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file);
            }
        }
    }

    private void returnChosen() {
        ArrayList<Uri> uris = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked.get(i)) {
                uris.add(Uri.fromFile(images.get(i)));
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_IMAGE_URIS, uris));
        finish();
    }
}
