/*
 * Checks that an artwork URL learned from a fetched chart is kept and comes back after the
 * application is created again, while a genre never fetched still gets its default URL.
 */
package com.lanlevan.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lanlevan.HomeActivity;
import com.lanlevan.TestApp;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ArtworkCacheTest {

    @Test
    public void artworkLearnedFromAChartIsKeptAcrossStarts() throws Exception {
        ActivityController<HomeActivity> home = TestApp.start();
        String learned = ChartRepository.fetchCharts("Rock", false).get(0).artworkUrl;
        // The first track's artwork differs from the default, so the URL came from the fetch.
        assertNotEquals(ChartRepository.defaultArtworkUrls.get("Rock"), learned);
        // The activity is paused and stopped, but not destroyed, before the restart.
        home.pause().stop();

        // A new empty map wipes the in-memory cache, so the value read next must come from what
        // onCreate loads.
        ChartRepository.cachedArtworkUrls = new HashMap<String, String>();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(learned, ChartRepository.getArtworkUrl("Rock"));
        assertEquals(ChartRepository.defaultArtworkUrls.get("Pop"), ChartRepository.getArtworkUrl("Pop"));
    }
}
