/*
 * Keeps a local SQLite cache of artist records across four tables with identical columns, all
 * created by the nested helper. Each public operation first calls checkClose, opens a database
 * through the helper, and runs one statement or one transaction over a list of ContentValues. It
 * then closes the database again, except query, which hands back a Cursor still reading from the
 * open database. The caller always names the table, usually one of the four public constants.
 * Version changes and reset drop and recreate every table, so cached rows are lost.
 */
package com.minelix.solo.xiami.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.minelix.library.basis.Log;

import java.util.List;

public class XiamiArtistDatabase {
	private static final String TAG = "XiamiArtistDatabase";
	
    /**
     * Owns the schema and version; SQLiteOpenHelper calls onCreate when the database file is first
     * created and onUpgrade when the stored version is older than DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        // Database information
        private static final String DATABASE_NAME = "xiamiartist.db";
        /**
         * Raising this number makes existing installs go through onUpgrade, which drops and
         * rebuilds all four tables.
         */
        private static final int DATABASE_VERSION = 1;

        /**
         * Create a helper object for the xiami artists database
         * 
         * @param context
         */
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs four CREATE TABLE statements with the same ten columns, named after the Artist
         * fields; _id INTEGER PRIMARY KEY is the key batchInsertOrUpdate matches on. A column
         * change must be made in all four statements.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        	//table name :xiami_artist_chinese
    		db.execSQL(new StringBuilder().append("CREATE TABLE ").append(TABLE_NAME_CHINESE)
    				.append(" (_id INTEGER PRIMARY KEY,")
    				.append("artistName TEXT,").append("artistLogo TEXT,")
    				.append("countLikes INTEGER,").append("area TEXT,")
    				.append("englishName TEXT,").append("recommends INTEGER,")
    				.append("gender TEXT,").append("category INTEGER,")
    				.append("description TEXT")
    				.append(");")
    				.toString());
    		
        	//table name :xiami_artist_english
    		db.execSQL(new StringBuilder().append("CREATE TABLE ").append(TABLE_NAME_ENGLISH)
    				.append(" (_id INTEGER PRIMARY KEY,")
    				.append("artistName TEXT,").append("artistLogo TEXT,")
    				.append("countLikes INTEGER,").append("area TEXT,")
    				.append("englishName TEXT,").append("recommends INTEGER,")
    				.append("gender TEXT,").append("category INTEGER,")
    				.append("description TEXT")				
    				.append(");")
    				.toString());
    		
        	//table name :xiami_artist_korea
    		db.execSQL(new StringBuilder().append("CREATE TABLE ").append(TABLE_NAME_KOREA)
    				.append(" (_id INTEGER PRIMARY KEY,")
    				.append("artistName TEXT,").append("artistLogo TEXT,")
    				.append("countLikes INTEGER,").append("area TEXT,")
    				.append("englishName TEXT,").append("recommends INTEGER,")
    				.append("gender TEXT,").append("category INTEGER,")
    				.append("description TEXT")				
    				.append(");")
    				.toString());
    		
        	//table name :xiami_artist_japanese
    		db.execSQL(new StringBuilder().append("CREATE TABLE ").append(TABLE_NAME_JAPANESE)
    				.append(" (_id INTEGER PRIMARY KEY,")
    				.append("artistName TEXT,").append("artistLogo TEXT,")
    				.append("countLikes INTEGER,").append("area TEXT,")
    				.append("englishName TEXT,").append("recommends INTEGER,")
    				.append("gender TEXT,").append("category INTEGER,")
    				.append("description TEXT")				
    				.append(");")
    				.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any stored version other than the current one leads to a full drop and rebuild; no
            // column migration is attempted, so cached artists have to be stored again.
            if (oldVersion != DATABASE_VERSION) {
                Log.w("XiamiArtistDatabase", "Destroying old data during upgrade.");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CHINESE);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ENGLISH);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_KOREA);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_JAPANESE);
                onCreate(db);
            }
            
        }
        
        /**
         * Same drop-and-recreate as an upgrade, but it can be called at any time on a handle the
         * caller opened; the handle is not closed here.
         */
        public void reset(SQLiteDatabase db) {
        	Log.w("XiamiArtistDatabase", "reset database");
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CHINESE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ENGLISH);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_KOREA);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_JAPANESE);
            onCreate(db);
        }
    }
  
    protected static XiamiArtistDatabase mXiamiArtistDatabase;

    private DatabaseHelper dbHelper;
    
    /**
     * checkClose closes this handle and sets it to null when it is present; the operations below
     * open their own handle from dbHelper rather than using this one.
     */
    SQLiteDatabase mDb;
    /**
     * The caller picks one of these per call; onCreate, onUpgrade and reset handle exactly these
     * four tables.
     */
    public static final String TABLE_NAME_CHINESE = "xiami_artist_chinese";
    public static final String TABLE_NAME_ENGLISH = "xiami_artist_english";
    public static final String TABLE_NAME_KOREA = "xiami_artist_korea";
    public static final String TABLE_NAME_JAPANESE = "xiami_artist_japanese";

    /**
     * Create a new xiami database
     * 
     * @param context
     */
    public XiamiArtistDatabase(Context context) {
        // Building the helper does not open or create the file; that happens on the first
        // getWritableDatabase or getReadableDatabase call.
        dbHelper = new DatabaseHelper(context);
    }

    public long insert(String tableName, ContentValues initialValues) {
        checkClose();
        long result;

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // "description" is the null-column hack, so an empty ContentValues still inserts a row
        // with description NULL; the result is the new row id, or -1 when the insert fails.
        result = database.insert(tableName, "description", initialValues);
        database.close();

        return result;
    }

    public void batchInsert(String tableName, List<ContentValues> values) {
        checkClose();

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // One transaction commits all rows together. Because SQLiteDatabase.insert returns -1 on
        // error instead of throwing, a failed row does not roll back the others.
        database.beginTransaction();
        for (ContentValues v : values) {
            database.insert(tableName, "description", v);
        }
        database.setTransactionSuccessful();
        database.endTransaction();

        database.close();
    }
    
    /**
     * Upserts by _id: it tries an UPDATE on the matching row and inserts only when no row changed.
     * For example, values with _id 7 and 8, where only 7 exists, update row 7 and insert row 8.
     */
    public void batchInsertOrUpdate(String tableName, List<ContentValues> values) {
        checkClose();

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        int rows;
        
        database.beginTransaction();
        for (ContentValues v : values) {
            // The _id is joined into the where clause. If v has no _id, getAsInteger gives null,
            // the clause becomes "_id=null", no row matches, and the values are inserted.
            rows = database.update(tableName, v, "_id=" + v.getAsInteger("_id"), null);
            if (rows == 0) {
                database.insert(tableName, "description", v);
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();

        database.close();
    }

    /**
     * Passes the projection, selection, arguments and sort to SQLiteQueryBuilder with no grouping,
     * having or limit. The database stays open because the returned Cursor reads from it, and the
     * caller closes the cursor.
     */
    public Cursor query(String tableName, String[] keys, String select, String[] selectArgs, String sort) {
        checkClose();

        SQLiteDatabase database = dbHelper.getReadableDatabase();

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableName);

        Cursor cursor = builder.query(database, keys, select, selectArgs, null, null, sort, null);
        return cursor;
    }

    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        checkClose();

        int nMod = 0;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Returns the number of rows changed; this is 0 when whereClause matches nothing, and a
        // null whereClause updates every row of the table.
        nMod = database.update(tableName, values, whereClause, whereArgs);
        database.close();
        return nMod;
    }

    public int delete(String tableName, String where, String[] whereArgs) {
        checkClose();

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // A null where deletes every row of the table and returns how many were removed.
        int rows = database.delete(tableName, where, whereArgs);

        database.close();

        return rows;
    }
    
    /**
     * Empties all four tables, not just one, by delegating to the helper's drop-and-recreate on a
     * writable handle.
     */
    public void reset() {
    		Log.d(TAG, "reset() ");
			checkClose();
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			dbHelper.reset(database);
			database.close();
    }    

    /**
     * Runs at the start of every operation before a new handle is opened.
     */
    public void checkClose() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }
}
