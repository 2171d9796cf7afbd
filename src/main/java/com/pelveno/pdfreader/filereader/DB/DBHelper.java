/*
 * Stores bookmarks and recently opened files in two SQLite tables of identical shape, and notifies
 * registered listeners after each write. Listeners live in four static slots, so each setter
 * replaces whatever was registered before, for every DBHelper instance. Bookmark removal and
 * recent additions share one slot. Each write runs an insert or delete, then calls the matching
 * slot with the position the caller passed in. Reads hand back a raw cursor over a whole table.
 */
package com.pelveno.pdfreader.filereader.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelveno.pdfreader.filereader.Listener.OnDatabaseChangedListener;

public class DBHelper extends SQLiteOpenHelper {


    public static final String DATABASE_NAME = "whtdl.db";

    /**
     * onCreate runs only when the database file is first made, so renaming a table without raising
     * the version leaves existing installs without it.
     */
    public static final String TABLE_NAME_BOOKMARK = "newTable";
    public static final String TABLE_NAME_RECENT = "recent";

    /**
     * Columns are created in this order, so readers reading indexes 0, 1 and 2 get position, title
     * and path.
     */
    public static final String COL_0 = "POSITION";
    public static final String COL_1 = "TITLE";
    public static final String COL_2 = "PATH";



    /**
     * Both bookmarkDeleted from deleteBookmark and onRecentAdded from insertRecent arrive through
     * this one slot.
     */
    private static OnDatabaseChangedListener mOnDatabaseChangedListener; // bookmark removed and recent added

    private static OnDatabaseChangedListener mOnfiledelete; // file deleted


    private static OnDatabaseChangedListener monBookmarkAdded; // bookmark added

    public static void setMonBookmarkAdded(OnDatabaseChangedListener monBookmarkAdded) {
        DBHelper.monBookmarkAdded = monBookmarkAdded;
    }



    private static OnDatabaseChangedListener monRecentDeleted; // recent entry deleted

    public static void setMonRecentDeleted(OnDatabaseChangedListener monRecentDeleted) {
        DBHelper.monRecentDeleted = monRecentDeleted;
    }



    public static void setOnFileDeleted(OnDatabaseChangedListener mOnfiledelete)
    {
        DBHelper.mOnfiledelete = mOnfiledelete;
    }

    public static void setOnDatabaseChangedListener(OnDatabaseChangedListener listener) {
        mOnDatabaseChangedListener = listener;
    }

    /**
     * Touches no table; it only forwards the position to the file-deleted listener and does
     * nothing when none is set.
     */
    public void InterfaceDelete(int deletedPostionInterface) {

        if (mOnfiledelete != null)
        {
            mOnfiledelete.OnFileDeleted(deletedPostionInterface);

        }
    }




    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);  // 1 is database version
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither table has a key or uniqueness rule, so inserting the same title or path twice
        // stores two rows.
        db.execSQL("create table " + TABLE_NAME_BOOKMARK +" (POSITION INTEGER, TITLE TEXT, PATH TEXT)");
        db.execSQL("create table " + TABLE_NAME_RECENT  +" (POSITION INTEGER,TITLE TEXT, PATH TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        // An upgrade discards every stored bookmark and recent entry rather than carrying them
        // over.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_BOOKMARK); // if exists, drop it before creating it again
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_RECENT);
        onCreate(sqLiteDatabase);

    }

    // INSERT DATA TO DB
    public boolean insertBookmark(int pos, String title, String path) {


        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_0,pos);
        contentValues.put(COL_1,title);
        contentValues.put(COL_2,path);

        // insert signals failure with -1; otherwise the listener receives the caller's pos, not
        // the new row id.
        long result = db.insert(TABLE_NAME_BOOKMARK,null,contentValues);

        if(result == -1)
            return false;
        else
            if (monBookmarkAdded != null) {
                monBookmarkAdded.onBookmarkAdded(pos);
            }
        return true;
    }


    // INSERT DATA TO DB
    public boolean insertRecent(int pos, String title, String path) {


        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_0,pos);
        contentValues.put(COL_1,title);
        contentValues.put(COL_2,path);

        long result = db.insert(TABLE_NAME_RECENT,null,contentValues);

        if(result == -1)
            return false;
        else
            if (mOnDatabaseChangedListener != null) {
                mOnDatabaseChangedListener.onRecentAdded(pos);
            }
        return true;
    }

    // Method used to display data
    public Cursor showBookmark(){
        SQLiteDatabase db = this.getWritableDatabase();
        // The caller owns the returned cursor and must close it.
        Cursor res = db.rawQuery("SELECT *  FROM " + TABLE_NAME_BOOKMARK,null);
        return res;

    }
    // Method used to display data
    public Cursor showRecent(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("SELECT *  FROM " + TABLE_NAME_RECENT,null);
        return res;

    }

    public boolean deleteBookmark(String name,int bookmarkPosi) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows are matched by title alone, so every bookmark with this title goes at once;
        // bookmarkPosi is only handed on to the listener.
        long result = db.delete(TABLE_NAME_BOOKMARK, "TITLE = ?", new String[]{name});
        if (result == -1)
            return false;
        else

            if (mOnDatabaseChangedListener != null) {
                mOnDatabaseChangedListener.bookmarkDeleted(name,bookmarkPosi);
            }
        return true;

    }

    public boolean deleteRecent(String name,int recentPosi) {
        SQLiteDatabase db = this.getWritableDatabase();
        // As with bookmarks, all recent rows sharing the title are removed, and recentPosi reaches
        // the listener unchanged.
        long result = db.delete(TABLE_NAME_RECENT, "TITLE = ?", new String[]{name});
        if(result == -1)
            return false;
        else

            if (monRecentDeleted != null) {
                monRecentDeleted.onRecentDeleted(recentPosi);
            }
        return true;

    }




}
