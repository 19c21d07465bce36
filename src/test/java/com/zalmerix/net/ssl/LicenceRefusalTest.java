/*
 * Checks that creating an SSLContext or an HttpsURLConnection fails with a RuntimeException whose
 * message starts with No licence.
 */
package com.zalmerix.net.ssl;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import org.junit.jupiter.api.Test;

/**
 * With the licence stand-in, which always refuses, no SSLContext is made.
 */
class LicenceRefusalTest {

    @Test
    void newContextThrowsTheRefusal() {
        RuntimeException e = assertThrows(RuntimeException.class, SSLContext::new);
        assertTrue(e.getMessage().startsWith("No licence"), e.getMessage());
    }

    @Test
    void httpsConnectionStopsAtTheRefusal() {
        // Only the constructor runs; no request is sent to the host.
        RuntimeException e = assertThrows(RuntimeException.class,
            () -> new HttpsURLConnection(new URL("https://localhost/")));
        assertTrue(e.getMessage().startsWith("No licence"), e.getMessage());
    }
}
