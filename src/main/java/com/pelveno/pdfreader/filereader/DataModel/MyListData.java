package com.pelveno.pdfreader.filereader.DataModel;

/**
 * One row of the bookmark or recent table: the stored position, the file's title and its path.
 */
public class MyListData {
    private final int position;
    private final String title;
    private final String path;

    public MyListData(int position, String title, String path) {
        this.position = position;
        this.title = title;
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
