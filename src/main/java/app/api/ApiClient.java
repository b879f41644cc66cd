/*
 * Calls a remote HTTP service under baseUrl with MD5-signed POST requests that block the calling
 * thread. fetchDomain posts an empty form to n/ane, signing only the timestamp and path, and
 * returns the first domain in the reply. postRecharge builds JSON from the app version and a
 * channel string resource, encodes it with encodeParams, signs its sorted key=value pairs and
 * posts it to k/rpp. Both read replies as seven throwaway characters followed by Base64 of UTF-8
 * JSON, and both sign with md5 and signKey.
 */
package app.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.example.myapplication.api.response.Domain;
import com.example.myapplication.api.response.ResponseResult;
import com.example.myapplication.api.response.SignData;
import com.google.gson.Gson;
import com.k106.v2820.pns1730.R;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class ApiClient {
    /**
     * Appended as &key=... to the end of both signing strings before hashing, so the server needs
     * the same value for signatures to match.
     */
    public final String signKey = "YOUR_SIGN_KEY";
    /**
     * Paths are appended with plain concatenation, so this must end with a slash: a base of host/
     * gives host/n/ane.
     */
    public String baseUrl;
    public Context context;
    /**
     * Shared client used only by postRecharge; fetchDomain builds its own so it can apply a
     * per-call timeout.
     */
    public final OkHttpClient httpClient = new OkHttpClient(new OkHttpClient.Builder());

    public ApiClient(String baseUrl, Context context) {
        super();
        this.baseUrl = baseUrl;
        this.context = context;
    }

    /**
     * Builds seven random alphanumeric characters followed by the whitespace-free Base64 of the
     * JSON's UTF-8 bytes, the same layout this class strips with substring(7) on replies. For
     * {"a":1} the output looks like Xy3kQ9peyJhIjoxfQ==.
     */
    public final String encodeParams(JSONObject jsonObj) {
        String text = jsonObj.toString();
        byte[] byteArray = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        // letters and digits the random 7-character prefix is drawn from
        List<Character> valChars = new ArrayList<>();
        for (char ch = 'A'; ch <= 'Z'; ch++) {
            valChars.add(ch);
        }
        for (char ch = 'a'; ch <= 'z'; ch++) {
            valChars.add(ch);
        }
        for (char ch = '0'; ch <= '9'; ch++) {
            valChars.add(ch);
        }

        // Seven independent draws from the 62 characters, so repeats are possible.
        List<Character> valSalt = new ArrayList<>(7);
        for (int i = 1; i <= 7; i++) {
            valSalt.add(valChars.get(ThreadLocalRandom.current().nextInt(valChars.size())));
        }

        for (Character ch : valSalt) {
            sb.append(ch.charValue());
        }
        // Base64.DEFAULT wraps lines and adds a trailing newline, which the next two lines remove
        // so the output is one unbroken string.
        String base64Str = Base64.encodeToString(byteArray, Base64.DEFAULT);
        Pattern p = Pattern.compile("\\s");
        sb.append(p.matcher(base64Str).replaceAll(""));
        return sb.toString();
    }

    /**
     * Returns the first domain on success. It returns "" when the body is missing, the status is
     * not 2xx, the result code is not 0 or the data list is empty. It returns "__ERROR__" for any
     * exception, such as a timeout, bad Base64, a body shorter than seven characters or null data.
     */
    public final String fetchDomain(Integer langCode, long timeout) {
        try {
            if (langCode != null) {
                langCode.intValue();
            }

            // Milliseconds truncated to whole seconds but kept in milliseconds, e.g. 12345678
            // becomes 12345000. The same string goes into the header and the signature.
            String timestamp = String.valueOf(new Date().getTime() / 1000L * 1000L);
            ArrayList<String> keys = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            // OkHttp rejects a POST without a body, so an empty form is sent.
            FormBody body = new FormBody(keys, values);
            // The path inside the signed string has to match the path requested below, or the
            // server-side signature check cannot agree.
            String sign = md5("timestamp=" + timestamp + "&uri=/n/ane&key=" + this.signKey).toUpperCase();

            Uri url = Uri.parse(this.baseUrl + "n/ane");
            Request.Builder builder = new Request.Builder();
            builder.url(url.toString());
            builder.addHeader("timestamp", timestamp);
            builder.addHeader("sign", sign);
            builder.method("POST", body);
            Request request = builder.build();
            // A fresh client is built so the timeout, in seconds, applies to reads and writes; the
            // connect timeout keeps OkHttp's default.
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            clientBuilder.readTimeout(timeout, unit);
            clientBuilder.writeTimeout(timeout, unit);
            OkHttpClient client = new OkHttpClient(clientBuilder);
            Response response = client.newCall(request).execute();
            String statusText = String.valueOf(response.code());
            if (statusText != null) {
                Log.d("API_DBG", "CODE: " + statusText);
            }

            ResponseBody content = response.body();
            String bodyStr = null;
            if (content != null) {
                bodyStr = content.string();
            }

            if (bodyStr != null) {
                // the first 7 characters are a random prefix
                byte[] byteAry = Base64.decode(bodyStr.substring(7), Base64.DEFAULT);
                // The body is decoded and logged before the status check, so non-2xx replies are
                // logged too and then fall through to "".
                Log.d("API_DBG", "BODY: " + new String(byteAry, StandardCharsets.UTF_8));
                int respCode = response.code();
                if (200 <= respCode && 299 >= respCode) {
                    Type type = (new DomainListType()).getType();
                    ResponseResult result = (new Gson()).fromJson(new String(byteAry, StandardCharsets.UTF_8), type);
                    // Code 0 means success; only the first entry of data is used.
                    if (result.getCode() == 0) {
                        Iterator<Domain> iterator = result.getData().iterator();
                        if (iterator.hasNext()) {
                            Domain domain = iterator.next();
                            Log.d("API_DBG", "Domain: " + domain.getDomain());
                            return domain.getDomain();
                        }
                    }
                }
            }
            return "";
        } catch (Exception e) {
            return "__ERROR__";
        }
    }

    /**
     * Returns true only when the decoded reply's "code" equals Integer 0, so a string "0" gives
     * false. Unlike fetchDomain, failures are not turned into return values: any exception,
     * checked ones included, is rethrown through sneakyThrow.
     */
    public final boolean postRecharge() {
        try {
            JSONObject jsonObj = new JSONObject();
            // NameNotFoundException is checked and reaches the caller through sneakyThrow.
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            jsonObj.put("version", pInfo.versionName);
            jsonObj.put("appver", pInfo.versionName);
            jsonObj.put("rechargeFlag", 1);
            String channel = this.context.getString(R.string.__channel__);
            jsonObj.put("linkid", channel);
            Log.d("API_DBG", "BODY: " + jsonObj.toString());
            Log.d("API_DBG", "ENCODE BODY: " + this.encodeParams(jsonObj));

            String encodeStr = this.encodeParams(jsonObj);
            // This type already declares UTF-8, so the else branch runs. The fallback branch only
            // matters for a type without a charset.
            MediaType contentType = MediaType.get("application/json; charset=utf-8");
            Charset charset = StandardCharsets.UTF_8;
            Charset declaredCharset = contentType.charset(null);
            if (declaredCharset == null) {
                String withCharset = contentType + "; charset=utf-8";
                contentType = null;
                try {
                    contentType = MediaType.get(withCharset);
                } catch (IllegalArgumentException e) {
                    // the content type stays unset
                }
            } else {
                charset = declaredCharset;
            }
            byte[] bodyBytes = encodeStr.getBytes(charset);
            int length = bodyBytes.length;
            RequestBody requestBody = RequestBody.create(bodyBytes, contentType, 0, length);

            long timestamp = new Date().getTime() / 1000L * 1000L;
            jsonObj.put("timestamp", String.valueOf(timestamp));
            // sortKeys starts as an alias of keys and is then replaced by a sorted copy, so keys
            // keeps the JSON iteration order.
            int keyCount = jsonObj.length();
            String[] keys = new String[keyCount];
            Object[] sortKeys = keys;
            Iterator<String> keyIterator = jsonObj.keys();
            int index = 0;
            while (keyIterator.hasNext()) {
                keys[index] = keyIterator.next().toString();
                index++;
            }

            String[] sortParams = new String[keyCount];
            // String.compareTo orders by UTF-16 code unit. The five keys sort as appver, linkid,
            // rechargeFlag, timestamp, version.
            KeyComparator<Object> comparator = new KeyComparator<>();
            if (keyCount != 0) {
                sortKeys = Arrays.copyOf(sortKeys, keyCount);
                if (sortKeys.length > 1) {
                    Arrays.sort(sortKeys, comparator);
                }
            }

            int position = 0;
            for (Object item : sortKeys) {
                String key = (String) item;
                // Values are stringified by concatenation, so rechargeFlag contributes
                // rechargeFlag=1.
                sortParams[position] = key + "=" + jsonObj.get(key);
                position++;
            }

            StringBuilder sb = new StringBuilder();
            int count = 0;
            for (int i = 0; i < keyCount; i++) {
                String param = sortParams[i];
                // An ampersand goes before every parameter except the first.
                if (++count > 1) {
                    sb.append("&");
                }
                sb.append(param);
            }

            String sortStr = sb.toString();
            // Example: appver=1.0&linkid=C&rechargeFlag=1&timestamp=12345000&version=1.0&key=K,
            // then hashed and uppercased.
            String signSource = sortStr + "&key=" + this.signKey;
            Log.d("API_DBG", "SIGN_STR: " + sortStr);

            String signStr = md5(signSource).toUpperCase();
            Log.d("API_DBG", "SIGN: " + signStr);
            Log.d("API_DBG", "TIME: " + timestamp);

            SignData signData = new SignData(signStr, timestamp);
            Log.d("API_DBG", "URL: " + this.baseUrl + "k/rpp");

            Uri url = Uri.parse(this.baseUrl + "k/rpp");
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url.toString());
            requestBuilder.addHeader("sign", signData.getSign());
            // The header carries the same millisecond value that was signed under timestamp.
            requestBuilder.addHeader("timestamp", String.valueOf(signData.getTimestamp()));
            requestBuilder.method("POST", requestBody);
            Request request = requestBuilder.build();
            Response response = this.httpClient.newCall(request).execute();
            ResponseBody content = response.body();
            String bodyStr = null;
            if (content != null) {
                bodyStr = content.string();
            }

            if (bodyStr == null) {
                return false;
            } else {
                // the first 7 characters are a random prefix
                byte[] byteAry = Base64.decode(bodyStr.substring(7), Base64.DEFAULT);
                String text = new String(byteAry, StandardCharsets.UTF_8);
                jsonObj = new JSONObject(text);
                // org.json parses a bare 0 as Integer, which is what Objects.equals needs to
                // match.
                return Objects.equals(jsonObj.get("code"), 0);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns 32 lowercase hex digits, which callers uppercase. It returns an empty string if the
     * MD5 algorithm is unavailable.
     */
    public final String md5(String plainText) {
        String pwdToMd5 = new String();
        try {
            //MessageDigest instance
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            //update with the text bytes
            messageDigest.update(plainText.getBytes(StandardCharsets.UTF_8));
            //get bytes array from message digest
            byte[] digestArray = messageDigest.digest();

            // convert byte array to string
            StringBuffer hexString = new StringBuffer("");

            for (byte b : digestArray) {
                int value = b & 0xff;
                // Pads single-digit bytes, so 0x0a becomes 0a and not a, keeping every byte at two
                // characters.
                if (value < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(value));
            }
            pwdToMd5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // get MD5 hash text
        return pwdToMd5;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so any Throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) to end a method.
        throw (T) thrown;
    }
}
