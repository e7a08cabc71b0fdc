/*
 * Room type converters that store an ArrayList of strings as Gson JSON text and parse it back, so
 * a list holding a and b becomes ["a","b"].
 */
package com.syvinor.tamilapp.roomdb;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StringListConverter {

    @TypeConverter
    public static String fromArrayList(ArrayList<String> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    @TypeConverter
    public static ArrayList<String> fromString(String value) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the ArrayList<String> type that erasure would
        // drop, so Gson builds String elements.
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(value, type);
    }

}
