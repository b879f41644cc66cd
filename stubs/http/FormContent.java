// Stand-in for the HTTP client library's form body: names and values, URL-encoded.
package http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class FormContent extends ByteArrayBody {
    public FormContent(List<String> names, List<String> values) {
        this(encode(names, values));
    }

    private FormContent(byte[] bytes) {
        super(bytes, ContentType.get("application/x-www-form-urlencoded"), bytes.length, 0);
    }

    private static byte[] encode(List<String> names, List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(names.get(i), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(values.get(i), StandardCharsets.UTF_8));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
