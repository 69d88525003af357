/*
 * Checks how AppLocationInfo picks the position it reports, either the LatLng stored through
 * setLatLng or the fix held in its loc field. It also checks that isIncludedSpot follows setLatLng
 * only while isCanUpdateIsIncludedSpot is true. The Robolectric runner lets the Android-dependent
 * classes load.
 */
package com.taldetra.ar.fancytrip.model;

import static org.junit.Assert.*;

import com.amap.api.maps.model.LatLng;
import com.taldetra.ar.fancytrip.model.bridges.AmapLocationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLocationInfoTest {

    @Test
    public void fixIsUsedOnlyWhenBothCoordinatesArePositive() {
        AppLocationInfo info = new AppLocationInfo();
        LatLng stored = new LatLng(30, 120);
        info.setLatLng(stored);
        assertSame(stored, info.getLatLng());
        // Once loc is set, each coordinate is tried on its own: a zero longitude is not positive,
        // so the stored LatLng object is still the one returned.
        info.loc = new AmapLocationData();
        info.loc.latitude = 31;
        info.loc.longitude = 0;
        assertSame(stored, info.getLatLng());
        // A negative latitude with a positive longitude also falls back to the stored object.
        info.loc.latitude = -31;
        info.loc.longitude = 121;
        assertSame(stored, info.getLatLng());
        // With 31 and 121 both positive, the fix is used. Joining the two values into one string
        // checks both coordinates in a single assertion.
        info.loc.latitude = 31;
        assertEquals("31.0/121.0", info.getLatLng().latitude + "/" + info.getLatLng().longitude);
    }

    @Test
    public void includedSpotFollowsOnlyWhileUpdatesAreAllowed() {
        AppLocationInfo info = new AppLocationInfo();
        info.setLatLng(30, 120);
        LatLng first = info.isIncludedSpot;
        assertEquals(30.0, first.latitude, 0);
        // After updates are turned off, isIncludedSpot keeps the very same object. The reported
        // position still moves to the new LatLng.
        info.isCanUpdateIsIncludedSpot = false;
        info.setLatLng(new LatLng(31, 121));
        assertSame(first, info.isIncludedSpot);
        assertEquals(31.0, info.getLatLng().latitude, 0);
    }
}
