/*
 * Stores alarms and their snooze state in an SQLite database and serves them through content URIs.
 * Each URI is matched to one of four codes. getTable, getWhere and getWhereArgs turn that code and
 * the caller's selection into a table, a where clause and arguments, adding an _id test for item
 * URIs. insert fills unset alarm columns with defaults. insert, update and delete each notify
 * observers of the changed URI, and query registers its cursor for those notifications.
 */
package com.oppo.alarmclock.alarmclock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.oppo.alarmclock.utils.ClockUtils;
import com.oppo.alarmclock.utils.Log;

/**
 * Holds the alarms and their snoozes (content://com.oppo.alarmclock.alarmclock/alarm and /snooze).
 */
public class AlarmProvider extends ContentProvider {
    private static final String TAG = "ClockTAG AlarmProvider";

    private static final String AUTHORITY = "com.oppo.alarmclock.alarmclock";
    private static final String TABLE_ALARMS = "alarms";
    private static final String TABLE_SNOOZE = "snooze";

    /**
     * Codes 1 and 3 stand for whole tables and 2 and 4 for one row by id; getTable maps any other
     * code, including NO_MATCH, to null.
     */
    private static final int ALARMS = 1;
    private static final int ALARMS_ID = 2;
    private static final int SNOOZES = 3;
    private static final int SNOOZES_ID = 4;

    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The # pattern accepts only a numeric segment, so .../alarm/abc matches nothing and is
        // rejected.
        sURLMatcher.addURI(AUTHORITY, "alarm", ALARMS);
        sURLMatcher.addURI(AUTHORITY, "alarm/#", ALARMS_ID);
        sURLMatcher.addURI(AUTHORITY, "snooze", SNOOZES);
        sURLMatcher.addURI(AUTHORITY, "snooze/#", SNOOZES_ID);
    }

    private SQLiteOpenHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "alarms.db";
        private static final int DATABASE_VERSION = 1;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_ALARMS + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "hour INTEGER, " +
                    "minutes INTEGER, " +
                    "daysofweek INTEGER, " +
                    "alarmtime INTEGER, " +
                    "enabled INTEGER, " +
                    "vibrate INTEGER, " +
                    "alerttype INTEGER, " +
                    "message TEXT, " +
                    "snooze INTEGER, " +
                    "alert TEXT, " +
                    "ringName TEXT, " +
                    "volume INTEGER, " +
                    "backGround TEXT, " +
                    "deleteAfterUse INTEGER);");
            // The snooze _id has no AUTOINCREMENT, so a caller may store a row under an id it
            // chooses; without one SQLite assigns it.
            db.execSQL("CREATE TABLE " + TABLE_SNOOZE + " (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "snooze_time INTEGER, " +
                    "times INTEGER, " +
                    "isalert INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
            // Any version change drops both tables, losing all alarms, and then recreates them.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARMS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SNOOZE);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        ClockUtils.init(getContext());
        return true;
    }

    private static String getTable(int match) {
        switch (match) {
            case ALARMS:
            case ALARMS_ID:
                return TABLE_ALARMS;
            case SNOOZES:
            case SNOOZES_ID:
                return TABLE_SNOOZE;
            default:
                return null;
        }
    }

    private static String getWhere(int match, String selection) {
        // For table URIs an empty selection becomes null, meaning every row. For item URIs the id
        // test comes first and the caller's selection is wrapped in parentheses: "enabled=1 OR
        // hour=7" becomes "_id=? AND (enabled=1 OR hour=7)", so its OR cannot widen the match past
        // the id.
        if (match != ALARMS_ID && match != SNOOZES_ID) {
            return TextUtils.isEmpty(selection) ? null : selection;
        }
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] getWhereArgs(int match, Uri uri, String[] selectionArgs) {
        if (match != ALARMS_ID && match != SNOOZES_ID) {
            return selectionArgs;
        }
        // The id goes first to match the leading ? from getWhere: .../alarm/7 with args {"1"}
        // gives {"7", "1"}.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = sURLMatcher.match(uri);
        String table = getTable(match);
        // Unmatched URIs have no table and are refused before the database is opened.
        if (table == null) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = db.query(table, projection, getWhere(match, selection),
                getWhereArgs(match, uri, selectionArgs), null, null, sortOrder);
        if (c != null) {
            // Lets the cursor learn of notifyChange calls that the write methods make on this URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Table URIs report a dir type and item URIs an item type, each named after its table.
        switch (sURLMatcher.match(uri)) {
            case ALARMS:
                return "vnd.android.cursor.dir/alarms";
            case ALARMS_ID:
                return "vnd.android.cursor.item/alarms";
            case SNOOZES:
                return "vnd.android.cursor.dir/snooze";
            case SNOOZES_ID:
                return "vnd.android.cursor.item/snooze";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int match = sURLMatcher.match(uri);
        // Only table URIs accept inserts; an item URI such as .../alarm/5 throws.
        if (match != ALARMS && match != SNOOZES) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }
        // Works on a copy so the defaults are not written into the caller's values.
        ContentValues values = initialValues == null ? new ContentValues()
                : new ContentValues(initialValues);
        String table = getTable(match);
        // Defaults apply to alarms only; snooze rows go in with just the given columns.
        if (match == ALARMS) {
            putDefault(values, Alarm.Columns.ENABLED, 0);
            putDefault(values, Alarm.Columns.DAYS_OF_WEEK, 0);
            putDefault(values, Alarm.Columns.ALARM_TIME, 0);
            putDefault(values, Alarm.Columns.ALERTTYPE, 2);
            putDefault(values, Alarm.Columns.MESSAGE, "");
            putDefault(values, Alarm.Columns.SNOOZE, 1);
            putDefault(values, Alarm.Columns.ALERT, "");
            putDefault(values, Alarm.Columns.ALERT_RINGNAME, "");
            if (!values.containsKey(Alarm.Columns.VOLUME)) {
                values.put(Alarm.Columns.VOLUME, ClockUtils.DEFAULT_RING_VOLUME);
            }
            putDefault(values, Alarm.Columns.BACKGROUND, "");
            putDefault(values, Alarm.Columns.DELETE_AFTER_USE, 0);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(table, null, values);
        // SQLiteDatabase.insert returns -1 when the row cannot be written.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        Log.d(TAG, "Added row " + rowId + " to " + table);

        // The new row's URI, e.g. .../alarm/8 for row 8, is both notified and returned.
        Uri newUri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    /**
     * A key that is present keeps its value even when that value is null.
     */
    private static void putDefault(ContentValues values, String key, int value) {
        if (!values.containsKey(key)) {
            values.put(key, value);
        }
    }

    private static void putDefault(ContentValues values, String key, String value) {
        if (!values.containsKey(key)) {
            values.put(key, value);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = sURLMatcher.match(uri);
        String table = getTable(match);
        if (table == null) {
            // Unknown URIs throw UnsupportedOperationException here, not IllegalArgumentException
            // as in query, insert and delete.
            throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.update(table, values, getWhere(match, selection),
                getWhereArgs(match, uri, selectionArgs));
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = sURLMatcher.match(uri);
        String table = getTable(match);
        if (table == null) {
            throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String where = getWhere(match, selection);
        // "1" deletes all rows and still returns their count
        int count = db.delete(table, where == null ? "1" : where,
                getWhereArgs(match, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
