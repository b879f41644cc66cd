// Stand-in for the HTTP client library's call: runs the request over java.net.HttpURLConnection
// with the client's timeouts.
package connection;

import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import http.ResponseContent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpCall {
    private final HttpClient client;
    private final HttpRequest request;

    public HttpCall(HttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    public HttpResponse execute() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            conn.setConnectTimeout(client.writeTimeout);
            conn.setReadTimeout(client.readTimeout);
            conn.setRequestMethod(request.method);
            for (String[] header : request.headers) {
                conn.addRequestProperty(header[0], header[1]);
            }
            if (request.body != null) {
                if (request.body.contentType != null) {
                    conn.setRequestProperty("Content-Type", request.body.contentType.toString());
                }
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request.body.bytes, request.body.offset, request.body.byteCount);
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(buffer);
                }
            }
            return new HttpResponse(code, new ResponseContent(buffer.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            conn.disconnect();
        }
    }
}
