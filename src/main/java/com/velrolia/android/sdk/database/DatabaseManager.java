/*
 * Caches ad creatives as JSON rows in one local SQLite table and returns a random matching one on
 * request. storeCreative writes a row keyed by a composite creative id and the request keyword.
 * fetchCreative picks a random row matching content unit, network and keyword, and rebuilds an
 * AdDAO from its JSON. Both take the same write lock, open the writable database, do one operation
 * and close it again, so the handle in db lasts only for a single call.
 */
package com.velrolia.android.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrolia.android.sdk.dao.AdDAO;
import com.velrolia.android.sdk.dao.AdRequestDAO;
import com.velrolia.android.sdk.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseManager extends SQLiteOpenHelper {

    private static DatabaseManager instance = null;

    private SQLiteDatabase db = null;

    /**
     * DATABASE DEFINITION *
     */
    private static final String DATABASE_NAME = "adition.db";

    /**
     * Raising this number makes onUpgrade drop and recreate the table, which discards every cached
     * creative.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * The UNIQUE pair of creative id and keyword lets the replace in storeCreative overwrite an
     * existing row instead of adding a second one, while the same creative can still be stored
     * once per keyword.
     */
    private static final String TABLE_CREATIVE_DEFINITION = "CREATE TABLE " + AditionDatabaseContract.Tables.CREATIVE + "(" + " " + AditionDatabaseContract.CreativeColumns.CREATIVE_ID + " TEXT NOT NULL, " + AditionDatabaseContract.CreativeColumns.NETWORK_ID + " TEXT NOT NULL, "
            + AditionDatabaseContract.CreativeColumns.CONTENT_UNIT_ID + " TEXT NOT NULL, " + AditionDatabaseContract.CreativeColumns.KEYWORD + " TEXT NOT NULL," + " " + AditionDatabaseContract.CreativeColumns.JSON_CREATIVE_CONTENT + " TEXT NOT NULL, UNIQUE(" + AditionDatabaseContract.CreativeColumns.CREATIVE_ID + ", " + AditionDatabaseContract.CreativeColumns.KEYWORD + "))";

    /**
     * Only the write lock is taken, so fetches and stores run one at a time; reentrancy matters
     * because onCreate locks again while the caller already holds it.
     */
    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private final Lock readLock = rwl.readLock();
    private final Lock writeLock = rwl.writeLock();

    private DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DatabaseManager getInstance(Context context) {
        if (DatabaseManager.instance == null) {
            // The application context is kept, so the shared helper does not hold an Activity; the
            // first caller's context serves every later call.
            DatabaseManager.instance = new DatabaseManager(context.getApplicationContext());
        }
        return DatabaseManager.instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs from getWritableDatabase inside openDatabase, while the same thread already
        // holds writeLock; the write lock is reentrant, so this second lock does not block.
        this.writeLock.lock();
        try {
            db.execSQL(TABLE_CREATIVE_DEFINITION);
        } finally {
            this.writeLock.unlock();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + AditionDatabaseContract.Tables.CREATIVE);
        onCreate(db);
    }

    /**
     * Returns null when no row matches or the stored JSON does not parse.
     */
    public AdDAO fetchCreative(AdRequestDAO adRequest) {

        this.writeLock.lock();
        AdDAO ad = null;

        try {
            openDatabase();
            String[] whereArgs = {adRequest.contentunitId, adRequest.networkId, adRequest.keyword};
            // The whereArgs order must match the placeholders; the order-by string makes SQLite
            // shuffle the matching rows and keep one, so repeated calls can rotate among stored
            // creatives.
            Cursor cursor = db.query(AditionDatabaseContract.Tables.CREATIVE, null, AditionDatabaseContract.CreativeColumns.CONTENT_UNIT_ID + " = ? AND " + AditionDatabaseContract.CreativeColumns.NETWORK_ID + " = ? AND " + AditionDatabaseContract.CreativeColumns.KEYWORD + " = ?", whereArgs, null,
                    null, "RANDOM() LIMIT 1");

            if (cursor.moveToFirst()) {
                try {
                    String jsonAd = cursor.getString(cursor.getColumnIndex(AditionDatabaseContract.CreativeColumns.JSON_CREATIVE_CONTENT));
                    JSONObject json = new JSONObject(jsonAd);
                    ad = new AdDAO(json);
                } catch (JSONException e) {
                    Log.d("problem creating ad from db in DatabaseManager");
                }
            }
            cursor.close();
            closeDatabase();
        } finally {
            this.writeLock.unlock();
        }
        return ad;
    }

    public void storeCreative(AdDAO adDao, AdRequestDAO adRequest) {

        // For example networkId 7, campaignId 12, contentunitId 3 and bannerId 40 give the id
        // "7_12_3_40".
        String creativeId = String.format("%s_%s_%s_%s", adDao.networkId, adDao.campaignId, adDao.contentunitId, adDao.bannerId);
        this.writeLock.lock();
        try {
            openDatabase();
            ContentValues v = new ContentValues();
            v.put(AditionDatabaseContract.CreativeColumns.CREATIVE_ID, creativeId);
            v.put(AditionDatabaseContract.CreativeColumns.NETWORK_ID, adDao.networkId);
            v.put(AditionDatabaseContract.CreativeColumns.CONTENT_UNIT_ID, adDao.contentunitId);
            v.put(AditionDatabaseContract.CreativeColumns.KEYWORD, adRequest.keyword);
            v.put(AditionDatabaseContract.CreativeColumns.JSON_CREATIVE_CONTENT, adDao.json.toString());
            // On a conflict with the unique pair, replace deletes the old row and inserts this
            // one.
            db.replace(AditionDatabaseContract.Tables.CREATIVE, null, v);
            closeDatabase();
        } finally {
            this.writeLock.unlock();
        }
    }

    private void openDatabase() {
        try {
            if (this.db == null) {
                // The first open of the file may run onCreate or onUpgrade before returning.
                this.db = this.getWritableDatabase();
            }
        } catch (Exception e) {
        }
    }

    private void closeDatabase() {
        if (this.db != null) {
            this.db.close();
            // Clearing the field makes the next openDatabase fetch a fresh handle.
            this.db = null;
        }
    }

    /**
     * Holds the table and column names that the create statement, queries and inserts share.
     */
    static class AditionDatabaseContract {

        public static class Tables {
            public static final String CREATIVE = "creative";
        }

        public static class CreativeColumns {
            public static final String CREATIVE_ID = "creative_id";
            public static final String NETWORK_ID = "network_id";
            public static final String CONTENT_UNIT_ID = "content_unit_id";
            public static final String KEYWORD = "keyword";
            public static final String JSON_CREATIVE_CONTENT = "json_creative_content";
        }
    }
}
