package com.bradaro.mr.sdk.camera;

parcelable Size;
