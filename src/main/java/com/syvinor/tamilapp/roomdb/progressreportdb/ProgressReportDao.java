/*
 * Room data access interface covering four tables: ProgressReport, TrackActivity24Hour, MyActivity
 * and GameDb. Inserts replace any row with the same primary key, updates and deletes match rows by
 * primary key, and only the MyActivity listing returns observable LiveData; every other method
 * runs synchronously on the calling thread.
 */
package com.syvinor.tamilapp.roomdb.progressreportdb;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ProgressReportDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addProgressReport(ProgressReport mProgressReport);

    @Update
    void updateProgressReport(ProgressReport mProgressReport);

    /**
     * Returns null when no row has all three key values.
     */
    @Query("SELECT * FROM ProgressReport WHERE parentId = :parentId AND activityId = :activityId AND uniqueId = :uniqueId")
    ProgressReport getProgressReport(String parentId, String activityId, String uniqueId);

    /**
     * Blocking query; Room rejects it on the main thread unless the database was built to allow
     * main-thread queries.
     */
    @Query("SELECT * FROM ProgressReport")
    List<ProgressReport> getAllProgressReport();

    /**
     * Overload that narrows the listing to one parentId.
     */
    @Query("SELECT * FROM ProgressReport WHERE parentId = :parentId")
    List<ProgressReport> getAllProgressReport(String parentId);


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addTrackActivity24(TrackActivity24Hour mTrack24Activity);

    @Update
    void updateTrackActivity24Hour(TrackActivity24Hour mTrack24Activity);

    @Query("SELECT * FROM TrackActivity24Hour WHERE parentId = :parentId AND activityId = :activityId AND uniqueId = :uniqueId")
    TrackActivity24Hour getTrackActivity24Hour(String parentId, String activityId, String uniqueId);

    @Query("SELECT * FROM TrackActivity24Hour")
    List<TrackActivity24Hour> getAllTrackActivity24Hour();

    /**
     * Empties the whole table, not just one parent's rows.
     */
    @Query("DELETE FROM TrackActivity24Hour")
    void deleteAllTrackActivity24HourTable();

    /**
     * Newest first; the returned LiveData emits again on every change to the table.
     */
    @Query("SELECT * FROM MyActivity Order By tracingTimeStamp desc")
    LiveData<List<MyActivity>> getAllMyActivity();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addMyActivity(MyActivity myActivity);

    @Delete
    void deleteMyActivity(MyActivity myActivity);

    @Update
    void updateMyActivity(MyActivity myActivity);

    @Query("DELETE FROM MyActivity")
    void deleteMyActivityAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addGame(GameDb gameDb);

    /**
     * Matches the row by gameId; does nothing if no row has that id.
     */
    @Update
     void updateGame(GameDb gameDb);

    @Query("SELECT * FROM GameDb WHERE gameId = :gameId")
    GameDb getGameDb(String gameId);

    // Removes the row that matches by primary key
    @Delete
    void deleteGame(GameDb gameDb);


    @Query("SELECT * FROM GameDb")
    List<GameDb> getAllGameDb();
}
