/*
 * Holds one insertion-ordered map from string keys to WatchCountDb.WatchCountObject entries.
 */
package com.syvinor.tamilapp.utility;

import com.syvinor.tamilapp.roomdb.WatchCountDb;

import java.util.LinkedHashMap;

public class WatchCountHolder {
    public LinkedHashMap<String, WatchCountDb.WatchCountObject> dataObjects = new LinkedHashMap<String, WatchCountDb.WatchCountObject>();
}
