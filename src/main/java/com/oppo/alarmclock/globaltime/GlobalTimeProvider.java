/*
 * Serves a read-and-update content provider over one SQLite table of world cities, with rows
 * loaded from a packed asset file when the database is first created. onCreate builds
 * DatabaseHelper and opens the database for writing at once, so table creation and the bulk load
 * happen at provider start. query and update pass projection, selection and sort straight to the
 * "cities" table whatever URI is given; query registers that URI for change notification and
 * update notifies it. delete, insert and getType do nothing and return 0 or null. A version change
 * drops the table and reloads it from the asset, which discards any values written through update.
 */
package com.oppo.alarmclock.globaltime;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.oppo.alarmclock.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GlobalTimeProvider extends ContentProvider {
    private static final String TAG = "ClockTAG GlobalTimeProvider";

    private static final boolean DEBUG = false;

    private static final int CITIES = 1;

    private static final int NOWCITIES = 2;

    /**
     * Registers "cities" and "cities/#" under the provider authority; the shown query and update
     * do not consult it.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURLMatcher.addURI("com.oppo.alarmclock.globaltime", "cities", CITIES);
        sURLMatcher.addURI("com.oppo.alarmclock.globaltime", "cities/#", NOWCITIES);
    }

    private SQLiteOpenHelper mOpenHelper;

    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        // Opening for writing here forces DatabaseHelper.onCreate or onUpgrade to run now rather
        // than on the first query.
        mOpenHelper.getWritableDatabase();
        return true;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = db.query("cities", projection, selection,
                selectionArgs, null, null, sortOrder);
        if (c != null) {
            // Cursors registered here are told to refresh when update calls notifyChange on the
            // same URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.update("cities", values, selection,
                selectionArgs);
        // The notification is sent even when no row matched and count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String SQ = "'";

        private static final String DATABASE_NAME = "globaltime.db";

        /**
         * Raising this value makes onUpgrade drop and rebuild the whole table from the asset.
         */
        private static final int DATABASE_VERSION = 2;

        private AssetManager am;
        
        /**
         * Its first two entries replace the zhName and twName of one record during the load.
         */
        private String[] mReviseCityArray;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            am = context.getAssets();
            mReviseCityArray = context.getResources().getStringArray(R.array.global_time_revise_cities);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column names must match the INSERT in myInsert and any client projections, spelled
            // exactly as they stand. flag, flag2 and sortOrder2 start at 0, and pos holds the
            // record's index in the asset.
            db.execSQL("CREATE TABLE cities(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "enName TEXT, " +
            "zhName TEXT, " +
            "twName TEXT, " +
            "idCity TEXT, " +
            "rawOffest INTEGER, " +
            "latitude FLOAT, " +
            "longitude FLOAT, " +
            "fisrtSpell TEXT, " +
            "fullSpell TEXT, " +
            "flag INTEGER," +
            "flag2 INTEGER," +
            "sortOrder2 INTEGER," +
            "pos INTEGER" +
            ");");
            // Any load error is rethrown unchecked. SQLiteOpenHelper runs onCreate inside a
            // transaction, so the exception rolls back the creation, and the version is not
            // recorded.
            try {
                myInsert(db);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
            db.execSQL("DROP TABLE IF EXISTS cities");
            onCreate(db);

        }

        // Reads the whole stream into memory and closes it.
        private InputStream cache(InputStream is) throws IOException {
            // The buffer length comes from available(), and the loop keeps reading until that many
            // bytes have been stored.
            int nread = 0;
            int nbytes = is.available();
            byte[] data = new byte[nbytes];
            while (nread < nbytes) {
                int n = is.read(data, nread, nbytes - nread);
                nread += n;
            }
            is.close();
            return new ByteArrayInputStream(data);
        }

        private void myInsert(SQLiteDatabase db) throws Exception {
            // The asset starts with an int city count. Each record then holds, in order: UTF zh
            // name, UTF tw name, UTF en name, UTF zone id, int raw offset, float latitude, float
            // longitude, UTF full spelling and UTF first spelling. The reads must follow this
            // order exactly.
            InputStream cis = am.open("city.dat");
            cis = cache(cis);
            DataInputStream dis = new DataInputStream(cis);
            int numCities = dis.readInt();
            try {
                for (int i = 0; i < numCities; i++) {
                    String cname = dis.readUTF();
                    String tname = dis.readUTF();
                    String ename = dis.readUTF();
                    String tzid = dis.readUTF();
                    int rawOffset = dis.readInt();
                    float latitude = dis.readFloat();
                    float longitude = dis.readFloat();
                    String fullSpell = dis.readUTF();
                    String firstSpell = dis.readUTF();
                    String insertMe = "INSERT INTO cities (enName, zhName, twName, idCity, rawOffest, "
                            + "latitude, longitude, fisrtSpell, fullSpell,flag,flag2,sortOrder2,pos) VALUES ";
                    // Corrected names for specific entries of city.dat.
                    if (i == 263) {
                        ename = "Sermersooq";
                    } else if (i == 566) {
                        ename = "Chongqing, China";
                    } else if (i == 562) {
                        ename = "Xining, China";
                    } else if (i == 589) {
                        cname = mReviseCityArray[0];
                        tname = mReviseCityArray[1];
                        firstSpell = "se";
                        fullSpell = "shouer";
                    }
                    // Every text value passes through judge before being spliced into the SQL
                    // literal; for example, St. John's becomes St. John''s. The loop index i is
                    // stored as pos, so rows keep the order of the asset file.
                    db.execSQL(new StringBuilder().append(insertMe).append("('").append(judge(ename))
                            .append("','").append(judge(cname)).append("','").append(judge(tname))
                            .append("','").append(judge(tzid)).append("',").append(rawOffset)
                            .append(",").append(latitude).append(",").append(longitude)
                            .append(",'").append(judge(firstSpell)).append("','").append(judge(fullSpell))
                            .append("',0,0,0,").append(i).append(");").toString());
                }
            } catch (SQLException e) {
                // An SQLException ends the loop early; it is printed but not rethrown, so onCreate
                // completes with only the rows inserted before the failure.
                e.printStackTrace();
            } finally {
                // Closing the DataInputStream also closes the in-memory stream it wraps.
                dis.close();
            }
        }

        // Escapes single quotes for use in an SQL string literal.
        private String judge(String s) {
            // A null value is stored as an empty string literal rather than as SQL NULL.
            if (s == null) {
                s = "";
            } else {
                s = s.replace(SQ, SQ + SQ);
            }
            return s;
        }

        /**
         * Sets flag to 1 on the three rows whose _id is listed in the WHERE clause; every other
         * row keeps its current flag.
         */
        private void addSomeCities(SQLiteDatabase db) throws Exception {

            ContentValues values = new ContentValues();
            values.put("flag", 1);
            db.update("cities", values, "_id = 561 OR _id = 169 OR _id = 309", null);
        }
    }

}
