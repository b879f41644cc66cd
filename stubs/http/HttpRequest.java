// Stand-in for the HTTP client library's request: URL, headers, method and body.
package http;

import java.util.ArrayList;
import java.util.List;

public final class HttpRequest {
    public final String url;
    public final List<String[]> headers;
    public final String method;
    public final ByteArrayBody body;

    HttpRequest(Builder builder) {
        this.url = builder.url;
        this.headers = builder.headers;
        this.method = builder.method;
        this.body = builder.body;
    }

    public static final class Builder {
        private String url;
        private final List<String[]> headers = new ArrayList<>();
        private String method = "GET";
        private ByteArrayBody body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(new String[] {name, value});
            return this;
        }

        public Builder method(String method, ByteArrayBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
