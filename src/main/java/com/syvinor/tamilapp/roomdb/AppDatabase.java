/*
 * Declares the Room database over four entity tables at schema version 1. It hands out one shared
 * instance named borrow_db, built lazily from AppController's application context. All data access
 * goes through the one DAO from daoProgress, and exportSchema is off, so no schema file is
 * written.
 */
package com.syvinor.tamilapp.roomdb;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.syvinor.tamilapp.application.AppController;
import com.syvinor.tamilapp.roomdb.progressreportdb.GameDb;
import com.syvinor.tamilapp.roomdb.progressreportdb.MyActivity;
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressReport;
import com.syvinor.tamilapp.roomdb.progressreportdb.ProgressReportDao;
import com.syvinor.tamilapp.roomdb.progressreportdb.TrackActivity24Hour;

@Database(entities = {TrackActivity24Hour.class, ProgressReport.class, MyActivity.class,
        GameDb.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {


    public abstract ProgressReportDao daoProgress();
    private static AppDatabase INSTANCE;
    public static AppDatabase getDatabase(){
        if(INSTANCE ==null){
            INSTANCE= Room.databaseBuilder(AppController.getInstance().getApplicationContext(),AppDatabase.class,"borrow_db").build();
        }
        return INSTANCE;
    }

}
