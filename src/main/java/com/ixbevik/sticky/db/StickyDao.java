/*
 * Opens one SQLite file, sticky.db at version 1, with a single table whose columns mirror Sticky
 * and its Content, and maps notes to and from rows. getInstance keeps one helper per process,
 * built on the application context so no activity is held. Writes go through toValues, and update
 * and delete match on the note's id. Reads return every row, ordered by id, as new Sticky objects.
 */
package com.ixbevik.sticky.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixbevik.rb.bean.Content;
import com.ixbevik.rb.bean.Sticky;

import java.util.ArrayList;

/**
 * The app's one database of stickies
 * */
public class StickyDao extends SQLiteOpenHelper {

    private static final String TABLE = "sticky";
    private static StickyDao instance;

    private StickyDao(Context context) {
        super(context, "sticky.db", null, 1);
    }

    public static synchronized StickyDao getInstance(Context context) {
        if (instance == null) {
            instance = new StickyDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids start at 1 and are never reused, so a deleted note's id does not come
        // back on a later insert.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, image TEXT,"
                + " start_time INTEGER, end_time INTEGER, color INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return the new row's id, -1 when the insert failed
     */
    public long insert(Sticky sticky) {
        // toValues leaves id out, so SQLite assigns it; the caller must store the returned id on
        // the note, as AppTestBase.store does.
        return getWritableDatabase().insert(TABLE, null, toValues(sticky));
    }

    /**
     * @return the number of rows changed
     */
    public int update(Sticky sticky) {
        // The id is passed as a bound string argument; an unsaved note's id of 0 matches no row,
        // so the result is 0.
        return getWritableDatabase().update(TABLE, toValues(sticky), "id = ?", new String[]{"" + sticky.getId()});
    }

    /**
     * @return the number of rows deleted
     */
    public int delete(Sticky sticky) {
        return getWritableDatabase().delete(TABLE, "id = ?", new String[]{"" + sticky.getId()});
    }

    public ArrayList<Sticky> queryAll() {
        ArrayList<Sticky> stickies = new ArrayList<>();
        // Ordering by id returns notes in insert order; the delete test relies on this when "Old"
        // is listed before "Older".
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                Content content = new Content();
                // getColumnIndexOrThrow fails if a column name changes, instead of quietly reading
                // the wrong column.
                content.setText(cursor.getString(cursor.getColumnIndexOrThrow("text")));
                content.setImage(cursor.getString(cursor.getColumnIndexOrThrow("image")));
                Sticky sticky = new Sticky();
                sticky.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                sticky.setContent(content);
                sticky.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("start_time")));
                sticky.setEndTime(cursor.getLong(cursor.getColumnIndexOrThrow("end_time")));
                sticky.setStickyColor(cursor.getInt(cursor.getColumnIndexOrThrow("color")));
                stickies.add(sticky);
            }
        } finally {
            // The finally block closes the cursor even when a read throws.
            cursor.close();
        }
        return stickies;
    }

    private ContentValues toValues(Sticky sticky) {
        ContentValues values = new ContentValues();
        // The sticky's content must not be null, or this throws before anything is written.
        values.put("text", sticky.getContent().getText());
        values.put("image", sticky.getContent().getImage());
        values.put("start_time", sticky.getStartTime());
        values.put("end_time", sticky.getEndTime());
        values.put("color", sticky.getStickyColor());
        return values;
    }
}
