// Stand-in for the HTTP client library's request body: byteCount bytes from offset.
package http;

public class ByteArrayBody {
    public final byte[] bytes;
    public final ContentType contentType;
    public final int byteCount;
    public final int offset;

    public ByteArrayBody(byte[] bytes, ContentType contentType, int byteCount, int offset) {
        this.bytes = bytes;
        this.contentType = contentType;
        this.byteCount = byteCount;
        this.offset = offset;
    }
}
