/*
 * Describes one color pack (display name, id, pack URL, thumbnail URL, free flag) as a Parcelable
 * so it can be passed between Android components. writeToParcel and CREATOR.createFromParcel must
 * use the same field order: name, pack URL, id, thumbnail URL, free flag. The public constructor
 * takes the id before the URL, so its argument order differs from the parcel order.
 */
package com.syvinor.tamilapp.coloringbook.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ColorPackProperty implements Parcelable {

    private String mPackName;
    private String mPackThumbUrl;
    private String PackUrl;
    private String PackId;
    /**
     * Kept as a String rather than a boolean; nothing here interprets its value.
     */
    private String packFree;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as createFromParcel reads the fields back
        dest.writeString(mPackName);
        dest.writeString(PackUrl);
        dest.writeString(PackId);
        dest.writeString(mPackThumbUrl);
        dest.writeString(packFree);
    }

    public static final Creator<ColorPackProperty> CREATOR = new Creator<ColorPackProperty>() {
        @Override
        public ColorPackProperty createFromParcel(Parcel in) {
            // Uses the private no-arg constructor so each field can be assigned straight from the
            // parcel in write order.
            ColorPackProperty mData = new ColorPackProperty();
            mData.mPackName = in.readString();
            mData.PackUrl = in.readString();
            mData.PackId = in.readString();
            mData.mPackThumbUrl = in.readString();
            mData.packFree = in.readString();
            return mData;
        }

        @Override
        public ColorPackProperty[] newArray(int size) {
            return new ColorPackProperty[size];
        }
    };

    /**
     * Arguments go in as name, id, URL, thumbnail, free flag. All five are Strings, so swapping id
     * and URL still compiles and silently stores the wrong values.
     */
    public ColorPackProperty(String mPackName, String PackId,String PackUrl, String mPackThumbUrl, String packFree) {
        super();
        this.mPackName = mPackName;
        this.PackId = PackId;
        this.PackUrl = PackUrl;
        this.mPackThumbUrl = mPackThumbUrl;
        this.packFree = packFree;

    }

    private ColorPackProperty() {

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getPackDisplayName() {
        return mPackName;
    }

    public String getPackFree() {
        return packFree;
    }

    public String getPackId() {
        return PackId;
    }

    public String getPackThumbUrl() {
        return mPackThumbUrl;
    }

    public String getPackUrl() {
        return PackUrl;
    }
}
