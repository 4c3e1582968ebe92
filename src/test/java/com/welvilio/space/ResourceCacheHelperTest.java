/*
 * Tests ResourceCacheHelper.getResource against a MockWebServer that is shut down after each test.
 * Each test counts server requests to tell a cache hit from a fresh fetch. The cache comes from
 * the application context, and the assertions cover MIME type and encoding parsing, which answers
 * are stored, and the null results for failures.
 */
package com.welvilio.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheHelperTest {

    private final MockWebServer server = new MockWebServer();
    private final ResourceCacheHelper cache = ResourceCacheHelper.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void cachedFileComesBackWithNormalisedMimeTypeWithoutTheServer() throws IOException {
        // The charset parameter is split off: the MIME type comes back without it and the encoding
        // comes back as UTF-8.
        server.enqueue(new MockResponse().setBody("a{}").setHeader("Content-Type", "text/css; charset=utf-8"));
        String url = server.url("/cache/site.css").toString();

        // Two reads but a single request show that the second answer came from the cache.
        for (int i = 0; i < 2; i++) {
            WebResourceResponse response = cache.getResource(url);
            assertEquals("text/css", response.getMimeType());
            assertEquals("UTF-8", response.getEncoding());
            assertEquals("a{}", body(response));
        }
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void emptyContentTypeIsTakenFromTheExtension() throws IOException {
        // An empty Content-Type falls back to a type taken from the .png extension. With no
        // charset given, the encoding stays null.
        server.enqueue(new MockResponse().setBody("png").setHeader("Content-Type", ""));
        WebResourceResponse response = cache.getResource(server.url("/cache/logo.png").toString());
        assertEquals("image/png", response.getMimeType());
        assertNull(response.getEncoding());
    }

    @Test
    public void uncachedPageIsFetchedAgain() throws IOException {
        // Two queued bodies and two requests: this answer, with no extension and text/html, is not
        // stored, so each call fetches and returns the next body.
        server.enqueue(new MockResponse().setBody("one").setHeader("Content-Type", "text/html"));
        server.enqueue(new MockResponse().setBody("two").setHeader("Content-Type", "text/html"));
        String url = server.url("/cache/page").toString();

        assertEquals("one", body(cache.getResource(url)));
        assertEquals("two", body(cache.getResource(url)));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void failedAnswerOrUnreachableServerGivesNull() throws IOException {
        // A 404 yields null rather than a response with an error body.
        server.enqueue(new MockResponse().setResponseCode(404));
        assertNull(cache.getResource(server.url("/cache/missing.js").toString()));

        String unreachable = server.url("/cache/down.js").toString();
        // Shutting the server down keeps the URL but refuses the connection, which also yields
        // null.
        server.shutdown();
        assertNull(cache.getResource(unreachable));
    }

    /**
     * Decodes the whole body as UTF-8, matching the bodies the tests queue.
     */
    private static String body(WebResourceResponse response) throws IOException {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }
}
