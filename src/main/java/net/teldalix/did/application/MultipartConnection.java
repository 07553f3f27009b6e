/*
 * Streams a multipart/form-data POST over one connection. The constructor opens and configures the
 * connection, addFormField and addFilePart each write one part, and finish writes the closing
 * delimiter and reads the reply. Calls must keep that order, because finish closes the writer and
 * the stream under it. Headers go through the writer and file bytes go straight to the raw stream,
 * so the writer is flushed around each file to keep the bytes in order.
 */
package net.teldalix.did.application;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;

import net.teldalix.did.application.pinning.HttpsConnectionManager;

/**
 * A multipart/form-data POST, opened through HttpsConnectionManager like every request of
 * ConnectionHelper and carrying the same "es" key header. finish() returns the body of a 200 reply,
 * or the status code as text for any other reply (so a 408 reads as "408").
 */
public class MultipartConnection {
    private static final String LINE_FEED = "\r\n";
    /**
     * Built from the current time, e.g. 1000 ms gives "===1000===". It is also sent in the
     * Content-Type header so the server can split the body.
     */
    private final String boundary;
    private String charset;
    private HttpURLConnection httpConn;
    private OutputStream outputStream;
    private PrintWriter writer;

    public MultipartConnection(String requestURL, String charset, String keyHeader, Context context) throws IOException {
        this.charset = charset;
        boundary = "===" + System.currentTimeMillis() + "===";

        // A null connection becomes an IOException, so no object is built without a connection.
        httpConn = HttpsConnectionManager.getInstance(context).getHttpsURLConnection(requestURL);
        if (httpConn == null) {
            throw new IOException("No connection to " + requestURL);
        }
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setConnectTimeout(7000);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        httpConn.setRequestProperty("user-agent", "DetectID");
        httpConn.setRequestProperty("es", keyHeader);
        // Opening the output stream starts the request body, so every request property has to be
        // set above this line.
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        FileInputStream inputStream = new FileInputStream(uploadFile);
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(uploadFile.getName()).append("\"").append(LINE_FEED);
        writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();

        byte[] buffer = new byte[4096];
        int bytesRead;
        // Copies the file in 4096-byte chunks: a 10000-byte file is read as 4096, 4096 and 1808,
        // then -1 ends the loop.
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        inputStream.close();
        // This CRLF ends the part's data before the next boundary line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    public String finish() throws IOException {
        // Closing the writer also closes the output stream, which ends the request body.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            return String.valueOf(status);
        }
        StringBuilder response = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine drops the line breaks, so a multi-line body comes back as one joined
            // string.
            response.append(line);
        }
        reader.close();
        httpConn.disconnect();
        return response.toString();
    }
}
