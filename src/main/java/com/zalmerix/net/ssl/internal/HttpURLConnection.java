/*
 * Runs one request through an HttpClient on behalf of the platform HttpURLConnection: connect only
 * creates the client, and the first call that needs the response writes the buffered request,
 * reads the reply and caches status and fields. Request properties are mirrored into
 * requestFields, which is what gets sent, and the body collects in memory from getOutputStream.
 * Once the response is cached, later properties or body writes are never sent.
 */
package com.zalmerix.net.ssl.internal;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A URL connection that makes one HTTP exchange over an HttpClient; subclasses hand in other
 * clients through getNewClient. The request body is sent when the response is first asked for.
 */
public class HttpURLConnection extends java.net.HttpURLConnection {

    /**
     * Sent by HttpClient when the caller sets no User-Agent; public and static, so changing it
     * affects every later request.
     */
    public static String userAgent = "Java/" + System.getProperty("java.version");

    protected HttpClient http;
    private List<String[]> requestFields = new ArrayList<String[]>();
    private ByteArrayOutputStream requestBody = null;
    private List<String[]> responseFields = null;
    private InputStream responseBody = null;

    /**
     * @param http the client to use, or null for a new one from getNewClient at connect
     */
    public HttpURLConnection(URL u, HttpClient http) {
        super(u);
        this.http = http;
    }

    /**
     * Here a direct connection with no proxy, opened at once since openLater is false.
     */
    protected HttpClient getNewClient(URL u) throws IOException {
        return new HttpClient(u, null, -1, false);
    }

    public void connect() throws IOException {
        if (this.connected)
            return;
        if (this.http == null)
            this.http = getNewClient(this.url);
        this.connected = true;
    }

    public void setRequestProperty(String key, String value) {
        super.setRequestProperty(key, value);
        // Setting removes earlier values of the key, ignoring case, then appends, so the key moves
        // to the end of send order; addRequestProperty keeps earlier values, so repeats are all
        // sent.
        requestFields.removeIf(field -> field[0].equalsIgnoreCase(key));
        requestFields.add(new String[] { key, value });
    }

    public void addRequestProperty(String key, String value) {
        super.addRequestProperty(key, value);
        requestFields.add(new String[] { key, value });
    }

    public OutputStream getOutputStream() throws IOException {
        // Asking for output turns a GET into a POST and keeps any other method.
        if (this.method.equals("GET"))
            this.method = "POST";
        if (requestBody == null)
            requestBody = new ByteArrayOutputStream();
        return requestBody;
    }

    private void getResponse() throws IOException {
        // responseFields is set only after a full exchange, so a failure leaves it null and the
        // next call repeats the exchange on the same client.
        if (responseFields != null)
            return;
        connect();
        http.writeRequest(this.method, requestFields, requestBody == null ? null : requestBody.toByteArray());
        List<String[]> fields = new ArrayList<String[]>();
        responseBody = http.readResponse(fields);
        // Splits into at most three parts: "HTTP/1.0 404 Not Found" gives 404 and "Not Found",
        // "HTTP/1.0 200" gives 200 and "". A missing or non-numeric code throws a RuntimeException
        // that becomes a ProtocolException.
        String[] status = fields.get(0)[1].split(" ", 3);
        try {
            this.responseCode = Integer.parseInt(status[1]);
        } catch (RuntimeException e) {
            throw new ProtocolException("bad status line from " + this.url + ": " + fields.get(0)[1]);
        }
        this.responseMessage = (status.length > 2) ? status[2] : "";
        responseFields = fields;
    }

    /**
     * @throws FileNotFoundException for the status codes 404 and 410
     * @throws IOException for the other status codes from 400 on; getErrorStream then gives the body
     */
    public InputStream getInputStream() throws IOException {
        getResponse();
        if (this.responseCode == 404 || this.responseCode == 410)
            throw new FileNotFoundException(this.url.toString());
        if (this.responseCode >= 400)
            throw new IOException("Server returned HTTP response code: " + this.responseCode + " for URL: " + this.url);
        return responseBody;
    }

    public InputStream getErrorStream() {
        // Null before the response has been read or for codes below 400; it never starts the
        // exchange itself.
        return (responseFields != null && this.responseCode >= 400) ? responseBody : null;
    }

    /**
     * Index 0 is the status line with a null key; an I/O failure or an index out of range gives
     * null instead of throwing.
     */
    private String[] getField(int n) {
        try {
            getResponse();
        } catch (IOException e) {
            return null;
        }
        return (n >= 0 && n < responseFields.size()) ? responseFields.get(n) : null;
    }

    public String getHeaderFieldKey(int n) {
        String[] field = getField(n);
        return (field == null) ? null : field[0];
    }

    public String getHeaderField(int n) {
        String[] field = getField(n);
        return (field == null) ? null : field[1];
    }

    public String getHeaderField(String name) {
        String value = null;
        // Starts at 1 to skip the status line and stops at the first missing index; a later match
        // overwrites, so the last of repeated fields wins.
        for (int n = 1; getField(n) != null; n++) {
            if (responseFields.get(n)[0].equalsIgnoreCase(name))
                value = responseFields.get(n)[1];
        }
        return value;
    }

    /**
     * Only closes the socket; the connected flag and any cached response stay as they were.
     */
    public void disconnect() {
        try {
            if (http != null && http.serverSocket != null)
                http.serverSocket.close();
        } catch (IOException e) {
        }
    }

    public boolean usingProxy() {
        return http != null && http.proxyHost != null;
    }
}
