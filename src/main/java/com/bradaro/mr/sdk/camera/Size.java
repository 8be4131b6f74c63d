/*
 * Holds an immutable width and height pair that can travel through a Parcel and serves as a map
 * key. Equality and hash both use the two fields, so two sizes with the same numbers are
 * interchangeable.
 */
package com.bradaro.mr.sdk.camera;

import android.os.Parcel;
import android.os.Parcelable;

/** Width and height of a camera preview or capture resolution, in pixels. */
public class Size implements Parcelable {
    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Size && ((Size) o).mWidth == mWidth && ((Size) o).mHeight == mHeight;
    }

    @Override
    public int hashCode() {
        // Two equal sizes always give the same hash; for example, 1280x720 gives 31 * 1280 + 720 =
        // 40400.
        return 31 * mWidth + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    public static final Creator<Size> CREATOR = new Creator<Size>() {
        @Override
        public Size createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so width is read before height, in the same
            // order writeToParcel writes them.
            return new Size(in.readInt(), in.readInt());
        }

        @Override
        public Size[] newArray(int size) {
            return new Size[size];
        }
    };
}
