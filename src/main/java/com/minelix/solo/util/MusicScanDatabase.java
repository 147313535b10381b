/*
 * Stores a list of file names in the SQLite table music_scan_file, which DatabaseHelper creates
 * with an INTEGER PRIMARY KEY _id and a TEXT file column. Each write method gets a writable
 * database from the helper, does its work and closes it before returning. The batch methods wrap
 * all of their inserts and deletes in one transaction, so these changes commit together. query
 * differs: it keeps its readable database in mDb so the returned Cursor can be read, and each
 * later call runs checkClose first to close that handle. reset drops the table and creates it
 * again empty.
 */
package com.minelix.solo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.minelix.library.basis.Log;

import java.util.ArrayList;
import java.util.List;

/**
 *  music scan file database.
 */
public class MusicScanDatabase
{
    private static final String TAG = "MusicScanDatabase";
    public static final String TABLE_NAME_FILE = "music_scan_file";
    
    /**
     * Handle left open by the last query, or null when no query handle is waiting to be closed.
     */
    SQLiteDatabase mDb;
    private DatabaseHelper dbHelper;

    public MusicScanDatabase(Context context)
    {
        dbHelper = new DatabaseHelper(context);
    }

    public long insert(String table, ContentValues values)
    {
        checkClose();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The "file" argument is SQLite's null-column hack: empty ContentValues still insert a
        // row, with a NULL file. The return value is the new row id, or -1 if the insert failed.
        long rowId = db.insert(table, "file", values);
        db.close();
        return rowId;
    }
    
    public void batchClearAndInsert(String table,List<ContentValues> insertList) {
        checkClose();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //批量执行数据库写入操作
        db.beginTransaction();  //开始事务
        // A null where clause deletes every row, so the table's contents are replaced by
        // insertList in a single commit.
        db.delete(table,null,null);
        for (ContentValues value : insertList) {        
            db.insert(table, "file", value);
        }
        db.setTransactionSuccessful();  //事务一定要成功
        db.endTransaction();  //结束事务
        db.close();
    }
    
    public void batchInsert(String table,List<ContentValues> insertList) {
        checkClose();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //批量执行数据库写入操作
        db.beginTransaction();  //开始事务
        for (ContentValues value : insertList) {        
            db.insert(table, "file", value);
        }
        db.setTransactionSuccessful();  //事务一定要成功
        db.endTransaction();  //结束事务
        db.close();
    }
    
    public void batchDeleteItems(String table, ArrayList<String> fileToDelete) {
        checkClose();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //批量执行数据库删除操作
        db.beginTransaction();  //开始事务
        for (String item : fileToDelete) {        
            // Rows are matched on the file column, so every row with that name is deleted,
            // duplicates included.
            db.delete(table,"file=?",new String[]{item});
        }
        db.setTransactionSuccessful();  //事务一定要成功
        db.endTransaction();  //结束事务
        db.close();
    }
    
    public void batchDeleteAndInsert(String table,List<ContentValues> deleteList,List<ContentValues> insertList) {
        checkClose();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //批量执行数据库添加和删除操作
        db.beginTransaction();  //开始事务
        for (ContentValues value : insertList) {        
            db.insert(table, "file", value);
        }
        for (ContentValues item : deleteList) {        
            // Each delete entry must carry an integer _id, because rows are matched by primary
            // key, not by file name. All inserts run before any delete.
            db.delete(table,"_id=?",new String[]{item.getAsInteger("_id").toString()});
        }
        db.setTransactionSuccessful();  //事务一定要成功
        db.endTransaction();  //结束事务
        db.close();
    }

    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs,String sortOrder)
    {
        checkClose();
        // The database is left open and stored in mDb so the caller can read the returned Cursor;
        // the next call to any method of this class closes it through checkClose.
        SQLiteDatabase db = mDb = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        // groupBy, having and limit are null, so every matching row comes back in sortOrder.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder,null);
        return c;
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs)
    {
        checkClose();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(table, values, where, whereArgs);
        db.close();
        return count;
    }

    // delete the matching rows from the database
    public int delete(String table, String where, String[] whereArgs)
    {
        checkClose();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(table, where, whereArgs);
        db.close();
        return count;
    }

    public void reset()
    {
        Log.d(TAG, "reset() ");
        checkClose();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.reset(db);
        db.close();
    }

    public void checkClose()
    {
        if (mDb != null)
        {
            mDb.close();
            mDb = null;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        private static final String DATABASE_NAME = "music_scan.db";
        private static final int DATABASE_VERSION = 1;

        public DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            String sql = "CREATE TABLE " + TABLE_NAME_FILE + " (_id INTEGER PRIMARY KEY,file TEXT);";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // When the stored version differs from DATABASE_VERSION, the table is dropped and
            // created again empty instead of being migrated, so the stored file names are lost.
            if (oldVersion != DATABASE_VERSION) {
                Log.w(TAG, "Destroying old data during upgrade.");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FILE);
                onCreate(db);
            }
        }
        
        /**
         * Uses the same drop-and-recreate as an upgrade; MusicScanDatabase.reset calls it on a
         * writable database that is already open.
         */
        public void reset(SQLiteDatabase db)
        {
            Log.w(TAG, "reset database");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FILE);
            onCreate(db);
        }
    }
}
