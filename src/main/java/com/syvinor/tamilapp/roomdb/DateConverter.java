/*
 * Room type converters that store a Date as its millisecond epoch Long and back; null maps to null
 * in both directions.
 */
package com.syvinor.tamilapp.roomdb;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {

    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
