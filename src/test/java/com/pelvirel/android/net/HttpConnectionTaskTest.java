/*
 * Checks HttpConnectionTask against a JDK HttpServer on the loopback address that echoes each
 * request as one line. setUp starts a new server for every test and tearDown stops it. The tests
 * call connectUrl directly, then read its returned text, getResultStatus and getResultErrorOutput.
 */
package com.pelvirel.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvirel.android.util.MEKProperties;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTaskTest {
    private HttpServer server;
    private String url;

    /** Echoes method, query, header X-Test and body; any path under /missing answers 404. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into url once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The echo is method, query, X-Test header and body, joined by spaces. A missing query
            // or header prints as null, so a bare GET echoes "GET null null " with a trailing
            // space.
            String echo = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = echo.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getAndPost() {
        HttpConnectionTask get = new HttpConnectionTask(null, 1);
        assertEquals("GET a=1 null ", get.connectUrl(url + "/x?a=1"));

        HttpConnectionTask post = new HttpConnectionTask(null, 2);
        MEKProperties headers = new MEKProperties();
        headers.put("X-Test", "yes");
        post.setRequestProperties(headers);
        // Setting post content turns the request into a POST. The é checks that the JSON body
        // arrives unchanged as UTF-8 and comes back the same way.
        post.setPostContent("{\"k\":\"é\"}");
        assertEquals("POST null yes {\"k\":\"é\"}", post.connectUrl(url + "/x"));
        assertEquals(HttpConnectionTask.STATUS_DONE, post.getResultStatus());
    }

    @Test
    public void errorStatusKeepsBody() {
        HttpConnectionTask task = new HttpConnectionTask(null, 1);
        // A 404 makes connectUrl return null and sets STATUS_ERROR. The echoed body is still kept,
        // and getResultErrorOutput returns it.
        assertNull(task.connectUrl(url + "/missing"));
        assertEquals(HttpConnectionTask.STATUS_ERROR, task.getResultStatus());
        assertEquals("GET null null ", task.getResultErrorOutput());
    }
}
