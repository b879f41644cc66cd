// Stand-in for the HTTP client library's response body.
package http;

import java.nio.charset.Charset;

public final class ResponseContent {
    private final byte[] bytes;
    private final Charset charset;

    public ResponseContent(byte[] bytes, Charset charset) {
        this.bytes = bytes;
        this.charset = charset;
    }

    public String string() {
        return new String(bytes, charset);
    }
}
