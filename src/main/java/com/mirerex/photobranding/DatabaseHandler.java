/*
 * Creates one SQLite file with three tables and maps their rows to Keyword, Template and Schedule
 * objects. Each add, get, update and delete method opens the helper's readable or writable
 * database and runs a single statement keyed by the integer id column. Reads copy every cursor row
 * into a new object before closing the cursor. The schedule methods share one query helper for
 * reads and one ContentValues builder for writes, so each column list is written only once. Ids
 * reach SQL only as bound arguments built by whereArgs.
 */
package com.mirerex.photobranding;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the hashtags, the caption templates and the scheduled posts. Template 1 is created with
 * the database.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade with the old and new
     * numbers on an existing database instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "photobranding.db";

    private static final String TABLE_KEYWORDS  = "keywords";
    private static final String TABLE_TEMPLATES = "templates";
    private static final String TABLE_SCHEDULE  = "schedule";

    /**
     * Package-visible; it becomes the text of template row 1 when the database is first created.
     */
    static final String DEFAULT_TEMPLATE = "Photo by [*user*]";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The helper runs onCreate only when the database file does not exist yet, so the seed row
        // below is written once; selected and done are stored as integers.
        db.execSQL("CREATE TABLE " + TABLE_KEYWORDS
                + " (id INTEGER PRIMARY KEY, keyword TEXT, selected INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_TEMPLATES + " (id INTEGER PRIMARY KEY, template TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_SCHEDULE
                + " (id INTEGER PRIMARY KEY, filename TEXT, text TEXT, whenpost TEXT, done INTEGER)");

        // Inserted with an explicit id of 1 because the screens read and update template 1 by that
        // id; updateTemplate changes existing rows only, so without this row getTemplate(1) would
        // find nothing.
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("template", DEFAULT_TEMPLATE);
        db.insert(TABLE_TEMPLATES, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    // Keywords

    public void addKeyword(Keyword keyword) {
        ContentValues values = new ContentValues();
        // No id is put, so SQLite assigns the row id; the Keyword passed in keeps its own _id,
        // which is 0 from the two-argument constructor.
        values.put("keyword", keyword.get_keyword());
        values.put("selected", keyword.get_selected());
        getWritableDatabase().insert(TABLE_KEYWORDS, null, values);
    }

    public List<Keyword> getAllKeywords() {
        List<Keyword> keywordList = new ArrayList<>();
        // Ordering by id keeps insertion order; the column indexes 0 to 2 read below follow this
        // projection.
        Cursor cursor = getReadableDatabase().query(TABLE_KEYWORDS,
                new String[] { "id", "keyword", "selected" }, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            keywordList.add(new Keyword(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
        }
        cursor.close();
        return keywordList;
    }

    public void updateKeyword(Keyword keyword) {
        ContentValues values = new ContentValues();
        // Only the selected column is written, so the keyword text never changes after insertion;
        // an id that matches no row updates nothing.
        values.put("selected", keyword.get_selected());
        getWritableDatabase().update(TABLE_KEYWORDS, values, "id = ?", whereArgs(keyword.get_id()));
    }

    public void deleteKeyword(Keyword keyword) {
        getWritableDatabase().delete(TABLE_KEYWORDS, "id = ?", whereArgs(keyword.get_id()));
    }

    // Templates

    public Template getTemplate(int id) {
        // A primary-key lookup, so the cursor holds zero or one row; when moveToFirst finds none,
        // null is returned.
        Cursor cursor = getReadableDatabase().query(TABLE_TEMPLATES,
                new String[] { "id", "template" }, "id = ?", whereArgs(id), null, null, null);
        Template template = cursor.moveToFirst() ? new Template(cursor.getInt(0), cursor.getString(1)) : null;
        cursor.close();
        return template;
    }

    public void updateTemplate(Template template) {
        ContentValues values = new ContentValues();
        values.put("template", template.get_template());
        getWritableDatabase().update(TABLE_TEMPLATES, values, "id = ?", whereArgs(template.get_id()));
    }

    // Schedule

    public void addSchedule(Schedule schedule) {
        getWritableDatabase().insert(TABLE_SCHEDULE, null, scheduleValues(schedule));
    }

    public Schedule getSchedule(int id) {
        // At most one row matches the primary key; an empty list gives null.
        List<Schedule> scheduleList = querySchedule("id = ?", whereArgs(id));
        return scheduleList.isEmpty() ? null : scheduleList.get(0);
    }

    /**
     * The rows with the given done flag, or every row for -1, oldest first.
     */
    public List<Schedule> getAllSchedule(int done) {
        // -1 means no filter; any other value is matched exactly, so 1 binds the argument "1" to
        // done = ?.
        return done == -1 ? querySchedule(null, null) : querySchedule("done = ?", whereArgs(done));
    }

    public void updateSchedule(Schedule schedule) {
        // All four data columns are rewritten from the object, whether or not the caller changed
        // them; the id only selects the row.
        getWritableDatabase().update(TABLE_SCHEDULE, scheduleValues(schedule), "id = ?",
                whereArgs(schedule.get_id()));
    }

    public void deleteSchedule(Schedule schedule) {
        getWritableDatabase().delete(TABLE_SCHEDULE, "id = ?", whereArgs(schedule.get_id()));
    }

    private List<Schedule> querySchedule(String selection, String[] selectionArgs) {
        List<Schedule> scheduleList = new ArrayList<>();
        // The projection fixes the indexes read below: 0 id, 1 filename, 2 text, 3 whenpost, 4
        // done. A null selection returns every row, and ordering by id keeps both cases in
        // insertion order.
        Cursor cursor = getReadableDatabase().query(TABLE_SCHEDULE,
                new String[] { "id", "filename", "text", "whenpost", "done" },
                selection, selectionArgs, null, null, "id");
        while (cursor.moveToNext()) {
            scheduleList.add(new Schedule(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getInt(4)));
        }
        cursor.close();
        return scheduleList;
    }

    /**
     * Leaves out id, so the same values serve insert, where SQLite assigns the id, and update,
     * where the id appears only in the where clause.
     */
    private ContentValues scheduleValues(Schedule schedule) {
        ContentValues values = new ContentValues();
        values.put("filename", schedule.get_filename());
        values.put("text", schedule.get_text());
        values.put("whenpost", schedule.get_whenpost());
        values.put("done", schedule.get_done());
        return values;
    }

    /**
     * Bound arguments are strings, so 7 becomes {"7"} for "id = ?".
     */
    private static String[] whereArgs(int value) { return new String[] { String.valueOf(value) }; }
}
