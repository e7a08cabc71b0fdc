/*
 * Converts between JSON-array text, slash-separated strings and string lists through one lazily
 * created shared instance. The plain String2List and list2String variants drop repeated entries,
 * while the Game variants keep every entry. Each string form ends every element with "/", so it
 * splits back into the same list.
 */
package com.syvinor.tamilapp.utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import logging.Logger;

public class JsonListConverter {
    public static JsonListConverter mInstance;

    public static JsonListConverter getInstance() {
        if (mInstance == null)
            mInstance = new JsonListConverter();
        return mInstance;
    }

    /**
     * Returns null when the text is not a valid JSON array; the exception is only printed.
     */
    public JSONArray String2JSONArray(String data) {
        JSONArray jArray = null;
        try {
            jArray = new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArray;
    }

    /**
     * A parse failure leaves the list empty, and elements added before a later failure are kept.
     */
    public ArrayList<String> JSONArray2List(String jsonData) {
        ArrayList<String> stringList = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                stringList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringList;
    }

    /**
     * listData must not be null. split drops trailing empty tokens, so "a/b/a/" yields [a, b],
     * with only the first occurrence of each kept.
     */
    public ArrayList<String> String2List(String listData) {
        ArrayList<String> stringList = new ArrayList<>();

        String[] tokens = listData.split("/");
        for (String listObject : tokens) {
            if (!stringList.contains(listObject)) {
                stringList.add(listObject);
                Logger.log("", "getPlaylist0 " + listObject);
            }
        }
        return stringList;
    }

    /**
     * Same split as String2List but keeps repeats, so "a/b/a/" yields [a, b, a].
     */
    public ArrayList<String> String2ListGame(String listData) {
        ArrayList<String> stringList = new ArrayList<>();

        String[] tokens = listData.split("/");
        for (String listObject : tokens) {
            stringList.add(listObject);
            Logger.log("", "getPlaylist0 " + listObject);
        }
        return stringList;
    }

    /**
     * Builds "id/" segments, skipping any id already present, so [a, b, a] gives "a/b/".
     */
    public String list2String(List<String> stringList) {
        String objString = "";
        for (String videoId : stringList) {
            // The leading "/" lets the first id match as "/id/", so whole segments are compared:
            // with "ab/" built, "b" is still appended because "/ab/" has no "/b/".
            if (!("/" + objString).contains("/" + videoId + "/"))
                objString += videoId + "/";
        }
        return objString;
    }

    /**
     * Keeps repeats, so [a, b, a] gives "a/b/a/".
     */
    public String list2StringGame(List<String> stringList) {
        String objString = "";
        for (String videoId : stringList) {
            objString += videoId + "/";
        }
        return objString;
    }

}
