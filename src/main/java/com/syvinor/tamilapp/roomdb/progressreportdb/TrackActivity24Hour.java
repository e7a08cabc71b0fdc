/*
 * Room entity tracking, per parent, activity and unique id, how many times an activity was
 * completed, initiated or partly done, along with the last tracing timestamp. Rows use the same
 * three-part key as ProgressReport, and the DAO can clear the whole table in one call.
 */
package com.syvinor.tamilapp.roomdb.progressreportdb;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.TypeConverters;

import com.syvinor.tamilapp.roomdb.DateConverter;

@Entity(primaryKeys = {"parentId", "activityId", "uniqueId"})
public class TrackActivity24Hour {
    @NonNull
    private String parentId;
    @NonNull
    private String activityId;
    @NonNull
    private String uniqueId;
    // Stored in a column named count, so queries and the schema see count, not countCompleted.
    @ColumnInfo(name = "count")
    private int countCompleted;
    // countInitiate and countPartial are not set by the constructor and stay 0 until their setters
    // are called.
    private int countInitiate;
    private int countPartial;

    @TypeConverters({DateConverter.class})
    private long tracingTimeStamp;

    // Leaves the three keys null; set them before inserting.
    public TrackActivity24Hour() {
    }

    // Sets the keys, the completed count and the timestamp only; for example, new
    // TrackActivity24Hour(p, a, u, 3, t) has countCompleted 3, countInitiate 0 and countPartial 0.
    public TrackActivity24Hour(@NonNull String parentId, @NonNull String activityId, @NonNull String uniqueId, int countCompleted, long tracingTimeStamp) {
        this.parentId = parentId;
        this.activityId = activityId;
        this.uniqueId = uniqueId;
        this.countCompleted = countCompleted;
        this.tracingTimeStamp = tracingTimeStamp;
    }

    @NonNull
    public String getActivityId() {
        return activityId;
    }

    public int getCountCompleted() {
        return countCompleted;
    }

    public int getCountInitiate() {
        return countInitiate;
    }

    public int getCountPartial() {
        return countPartial;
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

    public void setCountCompleted(int countCompleted) {
        this.countCompleted = countCompleted;
    }

    public void setCountInitiate(int countInitiate) {
        this.countInitiate = countInitiate;
    }

    public void setCountPartial(int countPartial) {
        this.countPartial = countPartial;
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
