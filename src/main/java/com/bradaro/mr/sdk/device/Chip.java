/*
 * Holds an immutable chip name and firmware version that can travel through a Parcel. The name is
 * written first and read first, and either string may be null.
 */
package com.bradaro.mr.sdk.device;

import android.os.Parcel;
import android.os.Parcelable;

/** A chip of the device and the version of the firmware it runs. */
public class Chip implements Parcelable {
    private final String mName;
    private final String mVersion;

    public Chip(String name, String version) {
        mName = name;
        mVersion = version;
    }

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mVersion);
    }

    public static final Creator<Chip> CREATOR = new Creator<Chip>() {
        @Override
        public Chip createFromParcel(Parcel in) {
            // The argument order must stay the same as in writeToParcel, or name and version would
            // swap.
            return new Chip(in.readString(), in.readString());
        }

        @Override
        public Chip[] newArray(int size) {
            return new Chip[size];
        }
    };
}
