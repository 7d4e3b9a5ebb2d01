/*
 * Volley HTTP stack that sends MultiPartRequest uploads as a multipart/form-data POST over
 * HttpURLConnection and turns the reply into an Apache HttpResponse for Volley. performRequest
 * builds the connection and headers, writeBody streams the text parts, then the file parts, then
 * the closing boundary, and entityFromConnection wraps the reply body. fileKey is static state
 * shared by every instance and changed only through setFileKey.
 */
package com.garnolor.app.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A HurlStack that sends MultiPartRequest requests as a multipart/form-data POST: one text part
 * per string upload and one file part per file upload, each part named by its key. Every other
 * request goes through HurlStack unchanged.
 */
public class MultiPartStack extends HurlStack {
    /**
     * Each request appends its start time in milliseconds to this prefix to form its boundary.
     */
    private static final String BOUNDARY_PREFIX = "----MultiPartStackBoundary";
    /**
     * Name of the file field, set by the caller before queuing. The keys of getFileUploads() are
     * that name ("picture") or begin with it ("picture0", "picture1", …), and each file part is
     * sent under its own key.
     */
    private static String fileKey;

    /**
     * Static, so one value serves every instance of the stack.
     */
    public static void setFileKey(String key) {
        fileKey = key;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        if (!(request instanceof MultiPartRequest)) {
            return super.performRequest(request, additionalHeaders);
        }
        // Request headers go in first, then additionalHeaders, so on a name clash the additional
        // value wins because putAll overwrites.
        HashMap<String, String> map = new HashMap<String, String>();
        map.putAll(request.getHeaders());
        map.putAll(additionalHeaders);
        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        // The connect and read timeouts both take the request's current retry-policy timeout.
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // The method is forced to POST whatever method the request was built with, since the
        // multipart body needs one.
        connection.setRequestMethod("POST");
        // Content-Type is set after this loop with setRequestProperty, which replaces any
        // Content-Type the header maps carried.
        for (String headerName : map.keySet()) {
            connection.addRequestProperty(headerName, map.get(headerName));
        }
        String boundary = BOUNDARY_PREFIX + System.currentTimeMillis();
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // getOutputStream opens the connection, so every request property must be set before this
        // call.
        writeBody(connection.getOutputStream(), (MultiPartRequest) request, boundary);

        int responseCode = connection.getResponseCode();
        // HttpURLConnection returns -1 when the reply is not valid HTTP.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        // The status line always reports HTTP/1.1, whatever version the server used.
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), responseCode, connection.getResponseMessage()));
        response.setEntity(entityFromConnection(connection));
        // getHeaderFields lists the status line under a null key, which is skipped; a header sent
        // several times keeps only its first value.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
            }
        }
        return response;
    }

    /**
     * Example with one text field a=b and boundary B: "--B\r\nContent-Disposition: form-data;
     * name=\"a\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nb\r\n" followed by "--B--\r\n".
     */
    private static void writeBody(OutputStream out, MultiPartRequest request, String boundary) throws IOException {
        Map<String, String> stringUploads = request.getStringUploads();
        // Null maps are skipped, so a request with no uploads still sends a body holding only the
        // closing boundary.
        if (stringUploads != null) {
            for (Map.Entry<String, String> entry : stringUploads.entrySet()) {
                write(out, "--" + boundary + "\r\n");
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
                write(out, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                write(out, entry.getValue() + "\r\n");
            }
        }
        Map<String, File> fileUploads = request.getFileUploads();
        if (fileUploads != null) {
            for (Map.Entry<String, File> entry : fileUploads.entrySet()) {
                File file = entry.getValue();
                write(out, "--" + boundary + "\r\n");
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + file.getName() + "\"\r\n");
                write(out, "Content-Type: application/octet-stream\r\n\r\n");
                // The file is copied 8192 bytes at a time, and the finally closes it even when a
                // read or write throws.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
                // This CRLF ends the file part before the next boundary line.
                write(out, "\r\n");
            }
        }
        write(out, "--" + boundary + "--\r\n");
        // Closing the stream ends the body; getResponseCode in performRequest then reads the
        // reply.
        out.close();
    }

    private static void write(OutputStream out, String text) throws IOException {
        // Every text piece is encoded as UTF-8, so non-ASCII field values and file names go out as
        // UTF-8 bytes.
        out.write(text.getBytes("UTF-8"));
    }

    private static HttpEntity entityFromConnection(HttpURLConnection connection) {
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;
        try {
            // On an error status getInputStream throws IOException and the error stream holds the
            // body, so 4xx and 5xx replies still reach Volley with their content.
            inputStream = connection.getInputStream();
        } catch (IOException ioe) {
            inputStream = connection.getErrorStream();
        }
        entity.setContent(inputStream);
        // getContentLength gives -1 when the server sends no length.
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        return entity;
    }
}
