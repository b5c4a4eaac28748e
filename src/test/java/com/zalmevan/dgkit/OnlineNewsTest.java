/*
 * Tests the online news download against a local HTTP server on a port the system picks. The
 * dgkit.news.url property points the activity at it before the activity is built. Paths ending in
 * .txt get the news text, and any other path gets five image bytes. check() starts a download and
 * polls every 20 ms, for up to 10 seconds, until the status leaves INITIATED. The tests cover
 * caching, show tracking, and the not-time, no-news and failed outcomes.
 */
package com.zalmevan.dgkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineNewsTest {
    private static final String NEWS = "000001 3 Spring is here";
    private static final byte[] IMAGE = {1, 2, 3, 4, 5};

    private HttpServer server;
    private DGKitActivity activity;

    @Before
    public void serveNews() throws Exception {
        // Port 0 lets the system choose a free port, read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".txt") ? NEWS.getBytes() : IMAGE;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("dgkit.news.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/news");
        activity = Robolectric.buildActivity(DGKitActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clearing the property keeps other test classes from reaching a stopped server.
        System.clearProperty("dgkit.news.url");
    }

    private int check(boolean bForce) throws InterruptedException {
        activity.OnlineNews_DownloadNewNews(bForce);
        long deadline = System.currentTimeMillis() + 10000;
        // If the deadline passes first, the status can still be INITIATED and the caller's assert
        // fails on it.
        while (activity.OnlineNews_GetDownloadStatus() == DGKitActivity.NEWS_DOWNLOADSTATUS_INITIATED
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return activity.OnlineNews_GetDownloadStatus();
    }

    @Test
    public void downloadCachesTheNewsUntilShown() throws Exception {
        assertEquals(DGKitActivity.NEWS_DOWNLOADSTATUS_GOT_NEWS, check(false));
        assertTrue(activity.OnlineNews_HasNews());
        // The cached text file holds the served line followed by a carriage return.
        assertEquals(NEWS + "\r", new String(Files.readAllBytes(new File(activity.OnlineNews_GetTextPath()).toPath())));
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(activity.OnlineNews_GetImagePath()).toPath()));
        assertEquals(-1, activity.OnlineNews_GetHoursBetween());
        assertFalse(activity.OnlineNews_HasBeenShown());

        activity.OnlineNews_FlagAsShown();
        assertTrue(activity.OnlineNews_HasBeenShown());
        // Straight after FlagAsShown, the hours since the last show are 0.
        assertEquals(0, activity.OnlineNews_GetHoursSinceLastShowDate());
    }

    @Test
    public void checksFollowTheNextDateTheVersionAndTheServer() throws Exception {
        assertEquals(DGKitActivity.NEWS_DOWNLOADSTATUS_GOT_NEWS, check(false));
        // A second unforced check in the same run is refused as not yet due.
        assertEquals(DGKitActivity.NEWS_DOWNLOADSTATUS_NOT_TIME, check(false));

        // Writing an old date into androidnews.date makes the next check due. The same news is
        // then served again, and this reports NO_NEWS.
        Files.write(new File(activity.getCacheDir(), "androidnews.date").toPath(), "2000-01-01".getBytes());
        assertEquals(DGKitActivity.NEWS_DOWNLOADSTATUS_NO_NEWS, check(false));

        server.stop(0);
        // Once the server is stopped, even a forced check ends as FAILED.
        assertEquals(DGKitActivity.NEWS_DOWNLOADSTATUS_FAILED, check(true));
    }
}
