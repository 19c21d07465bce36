/*
 * Opens a socket to the proxy or to the URL's host, writes one HTTP/1.0 request built from the URL
 * and caller fields, and parses the reply's status line and headers. The calls must come in order:
 * openServer (run by the constructor unless openLater is set), then writeRequest, then
 * readResponse, as each relies on serverSocket. Subclasses override doConnect and getDefaultPort
 * to change how and where the socket is made.
 */
package com.zalmerix.net.ssl.internal;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One HTTP/1.0 exchange with the server of a URL, directly or through an HTTP proxy:
 * subclasses choose the socket through doConnect.
 */
public class HttpClient {

    protected URL url;
    protected String proxyHost;
    protected int proxyPort;
    protected Socket serverSocket = null;
    /**
     * Set by readResponse and used by readLine, so readLine works only once readResponse has
     * begun.
     */
    private InputStream serverInput = null;

    /**
     * @param openLater true when the caller opens the connection itself with openServer
     */
    public HttpClient(URL url, String proxyHost, int proxyPort, boolean openLater) throws IOException {
        this.url = url;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        if (!openLater)
            openServer();
    }

    protected int getDefaultPort() {
        return 80;
    }

    protected Socket doConnect(String host, int port) throws IOException, UnknownHostException {
        return new Socket(host, port);
    }

    protected void openServer() throws IOException {
        // Through a proxy the socket goes to the proxy and the URL's port appears only in the
        // request; directly, a URL with no port (-1) uses getDefaultPort, 80 here.
        if (proxyHost != null)
            serverSocket = doConnect(proxyHost, proxyPort);
        else
            serverSocket = doConnect(url.getHost(), url.getPort() == -1 ? getDefaultPort() : url.getPort());
    }

    /**
     * Sends the request line, the Host and User-Agent fields, the given fields and the body, if any.
     */
    public void writeRequest(String method, List<String[]> fields, byte[] body) throws IOException {
        String file = (proxyHost != null) ? url.toExternalForm() : url.getFile();
        StringBuilder request = new StringBuilder(method).append(' ')
            .append(file.length() == 0 ? "/" : file).append(" HTTP/1.0\r\n");
        // The port is added only when the URL names one, e.g. "Host: h:8080".
        request.append("Host: ").append(url.getHost()).append(url.getPort() == -1 ? "" : ":" + url.getPort()).append("\r\n");
        boolean agent = false;
        for (String[] field : fields) {
            request.append(field[0]).append(": ").append(field[1]).append("\r\n");
            // Caller fields go out in list order, and a User-Agent among them, in any case,
            // suppresses the default one.
            agent |= field[0].equalsIgnoreCase("User-Agent");
        }
        if (!agent)
            request.append("User-Agent: ").append(HttpURLConnection.userAgent).append("\r\n");
        // A null body sends no Content-Length, but an empty array sends "Content-Length: 0".
        if (body != null)
            request.append("Content-Length: ").append(body.length).append("\r\n");
        request.append("\r\n");
        OutputStream out = serverSocket.getOutputStream();
        // getBytes replaces characters outside Latin-1 with '?'.
        out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (body != null)
            out.write(body);
        out.flush();
    }

    /**
     * Reads the status line, as field 0 with a null key, and the header fields into fields.
     *
     * @return the body: Content-Length bytes, or else all up to the end of the connection
     */
    public InputStream readResponse(List<String[]> fields) throws IOException {
        serverInput = new BufferedInputStream(serverSocket.getInputStream());
        String line = readLine();
        if (line == null)
            throw new ProtocolException("no response from " + url);
        fields.add(new String[] { null, line });
        String length = null;
        // Headers end at the first empty line or at end of stream; lines with no colon, or
        // starting with one, are dropped, and a repeated Content-Length keeps the last value.
        while ((line = readLine()) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                String[] field = { line.substring(0, colon).trim(), line.substring(colon + 1).trim() };
                fields.add(field);
                if (field[0].equalsIgnoreCase("Content-Length"))
                    length = field[1];
            }
        }
        // Without Content-Length the socket stays open and the caller reads the live stream until
        // the server closes it.
        if (length == null)
            return serverInput;
        // A non-numeric length makes parseInt throw; readNBytes returns fewer bytes if the stream
        // ends early, and the socket is closed once the body is in memory.
        byte[] body = serverInput.readNBytes(Integer.parseInt(length));
        serverSocket.close();
        return new ByteArrayInputStream(body);
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        // Lines end at LF and CR bytes are dropped, so CRLF and bare LF both work; end of stream
        // with nothing read gives null, while a partial last line is returned.
        while ((c = serverInput.read()) != '\n') {
            if (c < 0) {
                if (line.size() == 0)
                    return null;
                break;
            }
            if (c != '\r')
                line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
