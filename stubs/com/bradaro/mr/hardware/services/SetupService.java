/*
 * Stand-in for the headset companion app's setup service: it keeps whether setup is complete,
 * and a requested setup starts over, so it is not complete until it is marked so again.
 */
package com.bradaro.mr.hardware.services;

import com.bradaro.mr.sdk.setup.ISetupService;

public class SetupService extends ISetupService.Stub {
    private volatile boolean mComplete;

    @Override
    public void setSetupCompletionStatus(boolean setupComplete) {
        mComplete = setupComplete;
    }

    @Override
    public boolean isSetupComplete() {
        return mComplete;
    }

    @Override
    public void requestSetup() {
        mComplete = false;
    }
}
