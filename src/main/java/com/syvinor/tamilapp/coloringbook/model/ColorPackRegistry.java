/*
 * A process-wide singleton that caches color pack metadata: properties keyed by id, display names,
 * asset entries, known pack ids, downloaded packs and a resource folder path. LinkedHashMap keeps
 * insertion order, so iteration follows the order in which packs were registered. getInstance
 * creates the registry lazily. setNull replaces it with a fresh empty one, while clearInstance
 * only drops the reference, so the next getInstance builds a new one. Only the two static methods
 * are synchronized.
 */
package com.syvinor.tamilapp.coloringbook.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ColorPackRegistry {

    private LinkedHashMap<String, ColorPackProperty> mPackPropertyMap = new LinkedHashMap<String, ColorPackProperty>();
    private static ColorPackRegistry mInstance;

    private ArrayList<String> mDownloadedPackList = new ArrayList< String >();
    private ArrayList<String> mPackIdList = new ArrayList< String >();
    private String mResourceFolder;
    private LinkedHashMap<String, String> mPackPropertyDisplayNameMap = new LinkedHashMap<String, String>();

    private LinkedHashMap<String, String> mAssetsPropertyMap = new LinkedHashMap<String, String>();

    public static synchronized ColorPackRegistry getInstance() {
        if (null == mInstance) {
            mInstance = new ColorPackRegistry();
        }
        return mInstance;
    }

    /**
     * Always ends with a new empty registry. Code still holding the old instance keeps its old
     * data.
     */
    public static synchronized void setNull() {
        if (mInstance != null)
            mInstance = null;
        mInstance = new ColorPackRegistry();
    }

    /**
     * An instance method that clears the static reference. The object it is called on stays usable
     * by anyone holding it.
     */
    public void clearInstance() {
        if (mInstance == null)
            return;
        mInstance = null;
    }

    /**
     * Adds the id only if it is absent, so the list stays free of duplicates. contains scans the
     * whole list.
     */
    public void setPackIdList(String mPackIdList) {

        if (!this.mPackIdList.contains(mPackIdList))
            this.mPackIdList.add(mPackIdList);
    }

    /**
     * Unlike setPackIdList, this appends even when the name is already present.
     */
    public  void addDownloadedPackList(String mPacklist)
    {
        mDownloadedPackList.add(mPacklist);
    }

    public ArrayList<String> getDownloadedPackList()
    {
        return mDownloadedPackList;
    }

    public String getPackPropertyDisplayNameMap(String mPackName) {

        return mPackPropertyDisplayNameMap.get(mPackName);
    }

    public void putPackPropertyDisplayNameMap(String mPackName,String mDisplayName) {
        mPackPropertyDisplayNameMap.put(mPackName,mDisplayName);
    }

    public ColorPackProperty getPackPropertyList(String mPackName) {

        return mPackPropertyMap.get(mPackName);
    }

    /**
     * Stores the caller's list itself, so later addDownloadedPackList calls also change that list.
     */
    public void setDownloadedPackList(ArrayList<String> mDownloadedPackList) {
        this.mDownloadedPackList = mDownloadedPackList;
    }

    /**
     * Putting an existing id overwrites its value but keeps its original position in iteration
     * order.
     */
    public void setPackPropertyList(String mPackPropertyid, ColorPackProperty mPackProperty) {
        mPackPropertyMap.put(mPackPropertyid, mPackProperty);
    }


    public void setResourceFolder(String mResourceFolder) {
        this.mResourceFolder = mResourceFolder;
    }

    public String getResourceFolder() {
        return mResourceFolder;
    }

    public void setmAssetsPropertyMap(LinkedHashMap<String, String> mAssetsPropertyMap) {
        this.mAssetsPropertyMap = mAssetsPropertyMap;
    }

    public LinkedHashMap<String, String> getmAssetsPropertyMap() {
        return mAssetsPropertyMap;
    }

    public ArrayList<String> getmPackIdList() {
        return mPackIdList;
    }
}
