/*
 * Reads the whole file named by the "text" extra into memory on the main thread and shows it as
 * UTF-8 text, or shows a could-not-read message if opening or reading fails.
 */
package com.pelveno.pdfreader.filereader.UI;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelveno.pdfreader.filereader.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the text file at the "text" extra, titled by its name.
 */
public class TxtReaderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_reader);
        // A missing extra makes new File throw here, and the IOException catch below does not
        // cover that.
        File file = new File(getIntent().getStringExtra("text"));
        setTitle(file.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = findViewById(R.id.tv_content);
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The raw bytes are gathered first and decoded only once at the end, so a multi-byte
            // UTF-8 character split across two 8192-byte reads is not broken.
            for (int read; (read = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, read);
            }
            textView.setText(text.toString("UTF-8"));
        } catch (IOException e) {
            textView.setText(R.string.cannot_read_file);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
