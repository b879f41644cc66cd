// Stand-in for the HTTP client library's media type: parses "type/subtype; charset=...".
package http;

import java.nio.charset.Charset;
import java.util.Locale;

public final class ContentType {
    private final String value;
    private final String charsetName;

    private ContentType(String value, String charsetName) {
        this.value = value;
        this.charsetName = charsetName;
    }

    public static ContentType get(String value) {
        String[] parts = value.split(";");
        if (!parts[0].trim().matches("[^/\\s]+/[^/\\s]+")) {
            throw new IllegalArgumentException("No content type: " + value);
        }
        String charsetName = null;
        for (int i = 1; i < parts.length; i++) {
            String[] pair = parts[i].trim().split("=", 2);
            if (pair.length == 2 && pair[0].trim().toLowerCase(Locale.ROOT).equals("charset")) {
                charsetName = pair[1].trim().replace("\"", "");
            }
        }
        return new ContentType(value, charsetName);
    }

    public Charset charset(Charset defaultValue) {
        try {
            return charsetName != null ? Charset.forName(charsetName) : defaultValue;
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
