/*
 * Keeps per-video watch counts in a one-table SQLite database behind a lazily built singleton
 * helper. Callers take the helper from getINSTANCE and then its one DAO from daoWatchCount. The
 * DAO opens the database on each call, turns a WatchCountObject into ContentValues on the way in,
 * and reads cursor rows back into new objects on the way out. The table is created on first open
 * and keyed by VideoId. All four DAO methods lock on that one DAO, so calls from different threads
 * run one at a time.
 */
package com.syvinor.tamilapp.roomdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Keep;

import com.syvinor.tamilapp.application.AppController;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of per-video watch counts: one row per video with its views, its optimized
 * watch count (how many plays the watched time covers) and its total watched seconds. The rows
 * feed the recommended list; the upload to the server goes through the "LocalStockUpload"
 * preference.
 */
public class WatchCountDb {

    private static final String DB_NAME = "watch_count_db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "WatchCount";
    /**
     * Each column name equals a WatchCountObject field name, so a row and the object's JSON use
     * the same keys.
     */
    private static final String COL_VIDEO_ID = "VideoId";
    private static final String COL_VIEW_COUNT = "ViewCount";
    private static final String COL_OPTIMIZED_COUNT = "OptimizedVideoWatchCount";
    private static final String COL_WATCHED_DURATION = "SongWatchedDuration";

    private WatchCountDb() {
    }

    /**
     * One video's counts. Also stored as JSON (Gson) in the upload holder, so the field names are
     * part of that format.
     */
    @Keep
    public static class WatchCountObject {
        private String VideoId;
        private int ViewCount;
        private int OptimizedVideoWatchCount;
        private long SongWatchedDuration;

        public WatchCountObject() {
        }

        public String getVideoId() {
            return VideoId;
        }

        public void setVideoId(String videoId) {
            VideoId = videoId;
        }

        public int getViewCount() {
            return ViewCount;
        }

        public void setViewCount(int viewCount) {
            ViewCount = viewCount;
        }

        public int getOptimizedVideoWatchCount() {
            return OptimizedVideoWatchCount;
        }

        public void setOptimizedVideoWatchCount(int optimizedVideoWatchCount) {
            OptimizedVideoWatchCount = optimizedVideoWatchCount;
        }

        public long getSongWatchedDuration() {
            return SongWatchedDuration;
        }

        public void setSongWatchedDuration(long songWatchedDuration) {
            SongWatchedDuration = songWatchedDuration;
        }
    }

    public interface WatchCountDao {

        /** Every row, in insertion order. */
        List<WatchCountObject> fetchAllVideos();

        /** The row of this video, or null. */
        WatchCountObject fetchVideoById(String videoId);

        /** Writes the object's counts to its video's row. */
        void updateWatchCount(WatchCountObject watchCountObject);

        /** Adds a row for the object's video (replacing one that exists). */
        void insertOnlySingleVideo(WatchCountObject watchCountObject);
    }

    public static class WatchCountDatabase extends SQLiteOpenHelper {

        /**
         * Set once, under the class lock in getINSTANCE, and then shared by every caller.
         */
        private static WatchCountDatabase INSTANCE;
        /**
         * Field initializers run after the super constructor, so the DAO gets a built helper; it
         * only keeps the reference and opens nothing yet.
         */
        private final WatchCountDao mDao = new WatchCountDaoImpl(this);

        private WatchCountDatabase(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /** Built lazily from the application context. */
        public static synchronized WatchCountDatabase getINSTANCE() {
            if (INSTANCE == null) {
                // Needs AppController to exist. Building the helper does not open the file: that
                // happens on the first DAO call, and that is when onCreate runs.
                INSTANCE = new WatchCountDatabase(AppController.getInstance().getApplicationContext());
            }
            return INSTANCE;
        }

        public WatchCountDao daoWatchCount() {
            return mDao;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // VideoId is the primary key, so each video has at most one row, and it is the column
            // that insertOnlySingleVideo's replace conflicts on.
            db.execSQL("CREATE TABLE IF NOT EXISTS `" + TABLE + "` (`" + COL_VIDEO_ID + "` TEXT NOT NULL, `"
                    + COL_VIEW_COUNT + "` INTEGER NOT NULL, `" + COL_OPTIMIZED_COUNT + "` INTEGER NOT NULL, `"
                    + COL_WATCHED_DURATION + "` INTEGER NOT NULL, PRIMARY KEY(`" + COL_VIDEO_ID + "`))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static final class WatchCountDaoImpl implements WatchCountDao {

        private final SQLiteOpenHelper mHelper;

        WatchCountDaoImpl(SQLiteOpenHelper helper) {
            mHelper = helper;
        }

        @Override
        public synchronized List<WatchCountObject> fetchAllVideos() {
            List<WatchCountObject> objects = new ArrayList<>();
            // Null columns select every column, so read finds all four. Ordering by rowid gives
            // insertion order, and a row replaced by insertOnlySingleVideo is inserted again, so
            // it moves to the end.
            try (Cursor cursor = mHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid")) {
                while (cursor.moveToNext()) {
                    objects.add(read(cursor));
                }
            }
            return objects;
        }

        @Override
        public synchronized WatchCountObject fetchVideoById(String videoId) {
            // A null id returns null without opening the database.
            if (videoId == null) {
                return null;
            }
            try (Cursor cursor = mHelper.getReadableDatabase().query(TABLE, null, COL_VIDEO_ID + " = ?",
                    new String[]{videoId}, null, null, null)) {
                // The primary key allows at most one match, so only the first row is read.
                return cursor.moveToFirst() ? read(cursor) : null;
            }
        }

        @Override
        public synchronized void updateWatchCount(WatchCountObject watchCountObject) {
            // Matches by video id: with no row for that id, nothing is written and no row is
            // added. values also sets VideoId, to the same id it matches on, so the key does not
            // change.
            mHelper.getWritableDatabase().update(TABLE, values(watchCountObject), COL_VIDEO_ID + " = ?",
                    new String[]{watchCountObject.getVideoId()});
        }

        @Override
        public synchronized void insertOnlySingleVideo(WatchCountObject watchCountObject) {
            // CONFLICT_REPLACE deletes a row with the same VideoId before inserting. For example,
            // inserting video A with 3 views over A's row with 5 views leaves one row with 3.
            mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values(watchCountObject),
                    SQLiteDatabase.CONFLICT_REPLACE);
        }

        /**
         * Puts all four columns, so update and insert both write every count, not only the changed
         * ones.
         */
        private static ContentValues values(WatchCountObject object) {
            ContentValues values = new ContentValues();
            values.put(COL_VIDEO_ID, object.getVideoId());
            values.put(COL_VIEW_COUNT, object.getViewCount());
            values.put(COL_OPTIMIZED_COUNT, object.getOptimizedVideoWatchCount());
            values.put(COL_WATCHED_DURATION, object.getSongWatchedDuration());
            return values;
        }

        private static WatchCountObject read(Cursor cursor) {
            WatchCountObject object = new WatchCountObject();
            object.setVideoId(cursor.getString(cursor.getColumnIndexOrThrow(COL_VIDEO_ID)));
            object.setViewCount(cursor.getInt(cursor.getColumnIndexOrThrow(COL_VIEW_COUNT)));
            object.setOptimizedVideoWatchCount(cursor.getInt(cursor.getColumnIndexOrThrow(COL_OPTIMIZED_COUNT)));
            object.setSongWatchedDuration(cursor.getLong(cursor.getColumnIndexOrThrow(COL_WATCHED_DURATION)));
            return object;
        }
    }
}
