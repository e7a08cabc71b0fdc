package com.syvinor.tamilapp.roomdb;

import androidx.room.TypeConverter;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import q7.e_2;

public class StringListConverter {

    @TypeConverter
    public static String fromArrayList(ArrayList<String> list) {
        e_2 gson = new e_2();
        String json = gson.s(list);
        return json;
    }

    @TypeConverter
    public static ArrayList<String> fromString(String value) {
        e_2 gson = new e_2();
        // The anonymous TypeToken subclass keeps the String element type at runtime, which erasure
        // would otherwise drop.
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> list = gson.i(value, type);
        return list;
    }

}
