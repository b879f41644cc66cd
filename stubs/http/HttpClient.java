// Stand-in for the HTTP client library the app calls under this package: holds the timeouts
// and makes calls that connection.HttpCall carries out over java.net.HttpURLConnection.
package http;

import connection.HttpCall;

public final class HttpClient {
    public final int readTimeout;
    public final int writeTimeout;

    public HttpClient(Builder builder) {
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
    }

    public HttpCall newCall(HttpRequest request) {
        return new HttpCall(this, request);
    }

    public static final class Builder {
        // timeouts in milliseconds
        public int readTimeout = 10_000;
        public int writeTimeout = 10_000;
    }
}
