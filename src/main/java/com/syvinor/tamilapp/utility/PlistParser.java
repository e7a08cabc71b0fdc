/*
 * getData parses the text with org.json and converts the tree recursively. toMap and toList pass
 * each child to toValue, which descends into nested objects and arrays. Leaves such as strings,
 * numbers, booleans and JSONObject.NULL come back unchanged. Malformed text throws JSONException
 * to the caller.
 */
package com.syvinor.tamilapp.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the app's config "plist". The file is JSON: objects become LinkedHashMaps (keys in file
 * order), arrays become Lists, other values are kept as they are.
 */
public class PlistParser {

    public LinkedHashMap<String, Object> getData(String plist) throws JSONException {
        return toMap(new JSONObject(plist));
    }

    private List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        // Elements are converted in index order, so the List keeps the array's order.
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private LinkedHashMap<String, Object> toMap(JSONObject object) throws JSONException {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            // A nested object or array becomes a map or list here before it is stored under its
            // key.
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private Object toValue(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        } else if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        return value;
    }
}
