/*
 * Checks that MarkerTypeController keeps marker types in saved order. Saving appends duplicates,
 * and deleting by string removes every equal entry. Once nothing is saved, getMarkerTypeArray
 * returns RegionType.getRegionItemType().
 */
package com.taldetra.ar.fancytrip.model.MarkerRegion;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MarkerTypeControllerTest {

    @Test
    public void saveAppendsDeleteRemovesEveryEqualSegmentEmptyReadsAll() {
        Context ctx = RuntimeEnvironment.getApplication();
        MarkerTypeController m = MarkerTypeController.newIntence();
        m.saveMarkerTypeByOne(ctx, 3);
        m.saveMarkerTypeByOne(ctx, 101);
        m.saveMarkerTypeByOne(ctx, 3);
        assertEquals(Arrays.asList(3, 101, 3), m.getMarkerTypeArray(ctx));
        // Deleting "3" removes both saved 3s, so [3, 101, 3] becomes [101].
        m.deleteMarkerTypeByOne(ctx, "3");
        assertEquals(Arrays.asList(101), m.getMarkerTypeArray(ctx));
        m.deleteMarkerTypeByOne(ctx, "101");
        // With the saved list now empty, the read falls back to the full default list rather than
        // returning an empty one.
        assertEquals(RegionType.getRegionItemType(), m.getMarkerTypeArray(ctx));
    }
}
