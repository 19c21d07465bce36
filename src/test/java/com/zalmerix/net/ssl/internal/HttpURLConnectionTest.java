/*
 * Tests the package's HttpURLConnection against a JDK HttpServer started on a free loopback port
 * before each test and stopped after it. The server answers every path with the method, the path
 * with its query, the X-Test header and the request body joined by spaces, gives 404 for paths
 * starting with /missing, and adds an X-Reply header.
 */
package com.zalmerix.net.ssl.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HttpURLConnectionTest {

    private HttpServer server;
    private String base;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().toString();
            // A missing X-Test header concatenates as null, which the expected replies contain.
            byte[] out = (exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("X-Test")
                + " " + new String(in, StandardCharsets.US_ASCII)).getBytes(StandardCharsets.US_ASCII);
            exchange.getResponseHeaders().add("X-Reply", "yes");
            // length 0: the server sends the body up to the end of the connection
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, path.contains("stream") ? 0 : out.length);
            // Closing the body stream ends the exchange.
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private static String read(java.io.InputStream in) throws Exception {
        return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
    }

    @Test
    void getsAndPosts() throws Exception {
        HttpURLConnection get = new HttpURLConnection(new URL(base + "/a?q=1"), null);
        get.setRequestProperty("X-Test", "t1");
        // The reply ends in a space because a GET sends no body.
        assertEquals(200, get.getResponseCode());
        assertEquals("OK", get.getResponseMessage());
        // Looked up in lower case, so header names are matched without regard to case.
        assertEquals("yes", get.getHeaderField("x-reply"));
        assertEquals("GET /a?q=1 t1 ", read(get.getInputStream()));

        HttpURLConnection post = new HttpURLConnection(new URL(base + "/stream"), null);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write("body".getBytes(StandardCharsets.US_ASCII));
        assertEquals("POST /stream null body", read(post.getInputStream()));
        // Field 0 is the status line.
        assertEquals("HTTP/1.1 200 OK", post.getHeaderField(0));
    }

    @Test
    void failedStatusThrowsAndGivesTheErrorStream() throws Exception {
        HttpURLConnection c = new HttpURLConnection(new URL(base + "/missing"), null);
        // Before any request has been sent there is no error stream.
        assertNull(c.getErrorStream());
        // A 404 makes getInputStream throw FileNotFoundException, after which the status and the
        // error body are still readable.
        assertThrows(FileNotFoundException.class, c::getInputStream);
        assertEquals(404, c.getResponseCode());
        assertEquals("GET /missing null ", read(c.getErrorStream()));
    }
}
