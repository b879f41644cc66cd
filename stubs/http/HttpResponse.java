// Stand-in for the HTTP client library's response: status code and body.
package http;

public final class HttpResponse {
    public final int code;
    public final ResponseContent body;

    public HttpResponse(int code, ResponseContent body) {
        this.code = code;
        this.body = body;
    }
}
