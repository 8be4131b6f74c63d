/*
 * Holds an immutable id and image address that can travel through a Parcel. Both strings are
 * written and read in the same order, and either may be null because writeString and readString
 * carry null.
 */
package com.bradaro.mr.sdk.casting;

import android.os.Parcel;
import android.os.Parcelable;

/** A background that casting can show: its id and the address of its image. */
public class Background implements Parcelable {
    private final String mId;
    private final String mUrl;

    public Background(String id, String url) {
        mId = id;
        mUrl = url;
    }

    public String getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mUrl);
    }

    public static final Creator<Background> CREATOR = new Creator<Background>() {
        @Override
        public Background createFromParcel(Parcel in) {
            // The first readString yields the id and the second the address, matching the write
            // order.
            return new Background(in.readString(), in.readString());
        }

        @Override
        public Background[] newArray(int size) {
            return new Background[size];
        }
    };
}
