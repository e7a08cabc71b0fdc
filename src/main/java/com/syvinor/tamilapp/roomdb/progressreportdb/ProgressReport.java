/*
 * Room entity counting progress for one activity under a parent id, with the timestamp of the last
 * tracing. Rows are identified by the three string keys together and are read and written through
 * ProgressReportDao.
 */
package com.syvinor.tamilapp.roomdb.progressreportdb;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.TypeConverters;

import com.syvinor.tamilapp.roomdb.DateConverter;

/**
 * Composite key: two rows may share parentId and activityId as long as uniqueId differs; inserting
 * an equal triple replaces the stored row.
 */
@Entity(primaryKeys = {"parentId", "activityId", "uniqueId"})
public class ProgressReport {

    @NonNull
    private String parentId;

    @NonNull
    private String activityId;

    @NonNull
    private String uniqueId;

    private int count;

    @TypeConverters({DateConverter.class})
    private long tracingTimeStamp;
    // Leaves all three keys null, so all of them must be set through the setters before the object
    // is inserted.
    public ProgressReport(){

    }

    public ProgressReport(@NonNull String parentId, @NonNull String activityId, @NonNull String uniqueId, int count, long tracingTimeStamp) {
        this.uniqueId=uniqueId;
        this.parentId = parentId;
        this.activityId = activityId;
        this.count = count;
        this.tracingTimeStamp = tracingTimeStamp;

    }

    @NonNull
    public String getActivityId() {
        return activityId;
    }

    public int getCount() {
        return count;
    }

    @NonNull
    public String getParentId() {
        return parentId;
    }

    public long getTracingTimeStamp() {
        return tracingTimeStamp;
    }

    @NonNull
    public String getUniqueId() {
        return uniqueId;
    }

    public void setActivityId(@NonNull String activityId) {
        this.activityId = activityId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setParentId(@NonNull String parentId) {
        this.parentId = parentId;
    }

    public void setTracingTimeStamp(long tracingTimeStamp) {
        this.tracingTimeStamp = tracingTimeStamp;
    }

    public void setUniqueId(@NonNull String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
