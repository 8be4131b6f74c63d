/*
 * Holds an immutable module name, version and force flag that can travel through a Parcel. The
 * fields are written and read in the same order: module, version, then the flag as an int.
 */
package com.bradaro.mr.sdk.update2;

import android.os.Parcel;
import android.os.Parcelable;

/** An update the service found for a module: its version and whether it must be installed. */
public class UpdateInfo implements Parcelable {
    private final String mModule;
    private final String mVersion;
    private final boolean mForceUpdate;

    public UpdateInfo(String module, String version, boolean forceUpdate) {
        mModule = module;
        mVersion = version;
        mForceUpdate = forceUpdate;
    }

    public String getModule() {
        return mModule;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mModule);
        dest.writeString(mVersion);
        // Parcel has no boolean write here, so the flag goes as 1 or 0.
        dest.writeInt(mForceUpdate ? 1 : 0);
    }

    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            // Any nonzero int reads back as true, so a written 1 restores true and 0 restores
            // false.
            return new UpdateInfo(in.readString(), in.readString(), in.readInt() != 0);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
