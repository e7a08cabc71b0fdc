/*
 * A Parcelable point that carries a rotation angle and an x/y position, stored as elements of
 * BrushSettings' rotate-point list. Its fields are public and are also exposed through getters and
 * setters.
 */
package com.syvinor.tamilapp.coloringbook.utility;

import android.os.Parcel;
import android.os.Parcelable;

public class crayonData implements Parcelable {
    public float degree;
    public float px;
    public float py;




    /**
     * Leaves all three values at 0 so CREATOR can assign the fields directly.
     */
    public crayonData() {
    }


    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public float getPx() {
        return px;
    }

    public void setPx(float px) {
        this.px = px;
    }

    public float getPy() {
        return py;
    }

    public void setPy(float py) {
        this.py = py;
    }

    /**
     * Reads the floats in the order writeToParcel writes them: degree, px, py. Changing one order
     * without the other mixes the values up.
     */
    public static final Parcelable.Creator<crayonData> CREATOR
            = new Parcelable.Creator<crayonData>() {
        @Override
        public crayonData createFromParcel(Parcel in) {
            crayonData data = new crayonData();
            data.degree = in.readFloat();
            data.px = in.readFloat();
            data.py = in.readFloat();
            return data;
        }

        @Override
        public crayonData[] newArray(int size) {
            return new crayonData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(degree);
        parcel.writeFloat(px);
        parcel.writeFloat(py);
    }

    @Override
    public int describeContents() {
        return 0;
    }



    public crayonData(float degree, float px, float py) {
        this.degree = degree;
        this.px = px;
        this.py = py;
    }
}
