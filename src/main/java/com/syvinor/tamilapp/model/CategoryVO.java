/*
 * Holds one video category for display: its id, display name, thumbnail name, a text colour, and a
 * list of video records stored as ordered maps. The constructor sets every field except the text
 * colour, which stays 0 until setTextColor is called. getVideoList returns the stored list itself,
 * so changes made through it affect this object.
 */
package com.syvinor.tamilapp.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CategoryVO {

    private String mCategoryId = null;

    private String mCategoryDisplayName = null;

    private String mCategoryThumbNailName = null;

    private int textColor = 0;

    /**
     * Each entry holds one video's key-value data; LinkedHashMap keeps its keys in insertion
     * order.
     */
    private ArrayList<LinkedHashMap> mVideoList = null;

    public CategoryVO(String mCategoryId, String mCategoryDisplayName, String mCategoryThumbNailName, ArrayList<LinkedHashMap> mVideoList) {
        this.mCategoryId = mCategoryId;
        this.mCategoryDisplayName = mCategoryDisplayName;
        this.mCategoryThumbNailName = mCategoryThumbNailName;
        this.mVideoList = mVideoList;
    }

    public String getCategoryDisplayName() {
        return mCategoryDisplayName;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public int getTextColor() {
        return textColor;
    }

    public ArrayList<LinkedHashMap> getVideoList() {
        return mVideoList;
    }

    public String getmCategoryThumbNailName() {
        return mCategoryThumbNailName;
    }

    public void setCategoryDisplayName(String mCategoryDisplayName) {
        this.mCategoryDisplayName = mCategoryDisplayName;
    }

    public void setCategoryId(String mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public void setCategoryThumbNailName(String mCategoryThumbNailName) {
        this.mCategoryThumbNailName = mCategoryThumbNailName;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setVideoList(ArrayList<LinkedHashMap> mVideoList) {
        this.mVideoList = mVideoList;
    }
}
