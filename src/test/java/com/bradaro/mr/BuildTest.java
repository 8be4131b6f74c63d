/*
 * Checks that the Build helpers take SDK levels from the host app and service levels from the
 * companion package installed by startAt. Before that install, the service readings fall back to
 * -1 and an empty string.
 */
package com.bradaro.mr;

import static org.junit.Assert.assertEquals;

import com.bradaro.mr.sdk.Build;

import org.junit.Test;

public class BuildTest extends HostTestBase {
    @Test
    public void sdkLevelsComeFromTheAppAndServiceLevelsFromTheCompanionApp() {
        // The service package name is known before anything is installed, but no service is
        // present yet, so its level reads -1 and its details are empty.
        assertEquals("com.bradaro.mr", Build.getServicePackageName(app));
        assertEquals(-1, Build.serviceApiLevel(app));
        assertEquals("", Build.environmentDetails(app));
        startAt(34);
        // Once startAt(34) has run, the SDK level still comes from the app (35), while the service
        // level reports the 34 that was installed.
        assertEquals(35, Build.sdkApiLevel(app));
        assertEquals(10, Build.minServiceApiLevel(app));
        assertEquals("2.0.2", Build.sdkVersion(app));
        assertEquals(34, Build.serviceApiLevel(app));
        assertEquals("JMR", Build.serviceCodeName(app));
        assertEquals(12, Build.serviceLevel(app));
        assertEquals("stand-in", Build.environmentDetails(app));
    }

    @Test
    public void platformMinimumsTakeTheHighestOfTheAppsPlatforms() {
        startAt(35);
        // The manifest names LITE|PRO: 11 and 12 for the SDK, 11 and 12 for the service.
        assertEquals(12, Build.minServiceLevelForSDK(app));
        // Naming one platform narrows the minimum to that platform's own level, so LITE gives 11
        // instead of the highest, 12.
        assertEquals(11, Build.minServiceLevelForSDK(app, Build.PLATFORM_LITE));
        // An unrecognised platform name falls back to 10, in both directions. This is the same
        // value minServiceApiLevel returns in the first test.
        assertEquals(10, Build.minServiceLevelForSDK(app, "UNKNOWN"));
        assertEquals(12, Build.minSDKLevelForService(app));
        assertEquals(10, Build.minSDKLevelForService(app, Build.PLATFORM_CARDBOARD + "X"));
    }
}
