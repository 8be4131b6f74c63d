package com.bradaro.mr.sdk.update2;

parcelable UpdateInfo;
