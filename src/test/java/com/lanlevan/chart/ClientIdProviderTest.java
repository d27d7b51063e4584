/*
 * Checks that when the server refuses the client id in use, a chart fetch recovers by taking the
 * id found on the web page, and the provider keeps that id afterwards.
 */
package com.lanlevan.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lanlevan.AppHost;
import com.lanlevan.TestApp;

import musicapi.MusicApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientIdProviderTest {
    @Test
    public void aRefusedDefaultIdIsReplacedByTheOneScrapedFromTheWebPage() throws Exception {
        TestApp.reset();
        AppHost.pointAtServer();
        // Before any request, the provider holds an id other than the one the server accepts.
        assertNotEquals(MusicApiServer.CLIENT_ID, ClientIdProvider.getClientId());

        // The fetch still returns all three chart tracks despite the refused id.
        assertEquals(3, ChartRepository.fetchCharts("Rock", false).size());
        assertEquals(MusicApiServer.CLIENT_ID, ClientIdProvider.getClientId());
    }
}
