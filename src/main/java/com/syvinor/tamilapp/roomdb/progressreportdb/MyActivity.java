/*
 * Room entity for one activity entry keyed by a numeric id, carrying the activity and pack ids, a
 * display name, a thumbnail string, a rating and a timestamp. ProgressReportDao lists the table
 * newest first by tracingTimeStamp and writes rows with replace-on-conflict.
 */
package com.syvinor.tamilapp.roomdb.progressreportdb;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.syvinor.tamilapp.roomdb.DateConverter;

@Entity
public class MyActivity {
    /**
     * Primary key: adding a row whose id is already stored replaces that row, because
     * addMyActivity uses REPLACE.
     */
    @NonNull
    @PrimaryKey
    private long id;
    private String activityId;

    private String packId;
    private String name;
    private String thumbnail;
    private int rating;

    @TypeConverters({DateConverter.class})
    private long tracingTimeStamp;

    /**
     * The only constructor; Room builds rows through it by matching each parameter name to a
     * field, so renaming a parameter without its field breaks reading rows.
     */
    public MyActivity(long id, String activityId, String packId, String name, String thumbnail, int rating, long tracingTimeStamp) {
        this.id = id;
        this.activityId = activityId;
        this.packId = packId;
        this.name = name;
        this.thumbnail = thumbnail;
        this.rating = rating;
        this.tracingTimeStamp = tracingTimeStamp;
    }

    @NonNull
    public String getActivityId() {
        return activityId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackId() {
        return packId;
    }

    public int getRating() {
        return rating;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getTracingTimeStamp() {
        return tracingTimeStamp;
    }

    public void setActivityId(@NonNull String activityId) {
        this.activityId = activityId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTracingTimeStamp(long tracingTimeStamp) {
        this.tracingTimeStamp = tracingTimeStamp;
    }
}
