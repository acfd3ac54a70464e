/*
 * request opens one HttpURLConnection, applies fixed timeouts and any caller headers, writes an
 * optional UTF-8 body, then routes the outcome to the caller's HttpCallback. A 2xx status goes to
 * onSuccess with first-value response headers and the live body stream; any other status, or any
 * exception on the way, goes to onFailure. readString is the companion for onSuccess: it drains
 * the stream it is handed and decodes it into text.
 */
package com.xiaomi.utils;

import com.xiaomi.miglobaladsdk.AdError2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP for the SDK's config requests: a GET, or a POST when a body is given. The callback
 * runs on the calling thread before the connection is closed.
 */
public final class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    private static final int READ_TIMEOUT_MS = 20 * 1000;

    public interface HttpCallback {
        void onSuccess(int code, HashMap<String, String> headers, InputStream in, String encoding, int contentLength);

        void onFailure(int code, AdError2 error);
    }

    private HttpUtils() {
    }

    public static void request(String url, Map<String, String> headers, String body, HttpCallback callback) {
        HttpURLConnection connection = null;
        // Starts at -1, so a failure before any status arrives (bad URL, connect or write error)
        // reaches onFailure with code -1.
        int code = -1;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Any non-null body, even an empty one, switches to POST; setDoOutput must precede
            // getOutputStream, and the stream is closed before the status is read.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                // No Content-Type is set here, so the caller's headers must supply one if the
                // server needs it.
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            code = connection.getResponseCode();
            // Integer division keeps only the hundreds digit: 204/100 is 2 and passes, while
            // 304/100 is 3 and 404/100 is 4, and both fail.
            if (code / 100 != 2) {
                callback.onFailure(code, new AdError2(code, "http status " + code));
                return;
            }
            HashMap<String, String> responseHeaders = new HashMap<>();
            // HttpURLConnection reports the status line under a null key, which is skipped; for a
            // header with several values, only the first is kept.
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    responseHeaders.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            InputStream in = connection.getInputStream();
            // The stream is closed even if onSuccess throws, so the callback must finish reading
            // before it returns.
            try {
                callback.onSuccess(code, responseHeaders, in, connection.getContentEncoding(),
                        connection.getContentLength());
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Logs the failure, then reports the status if one was read, or -1 otherwise.
            AdLog.logError(TAG, "request failed: " + e);
            callback.onFailure(code, new AdError2(code, String.valueOf(e)));
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return after a non-2xx status.
                connection.disconnect();
            }
        }
    }

    /** Reads the body as text; the charset falls back to UTF-8. Returns null when reading fails. */
    public static String readString(InputStream in, String encoding) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            String charset = encoding;
            // Content-Encoding values such as gzip or identity are not charset names, so they,
            // like a missing or empty value, fall back to UTF-8; any other value is used as a
            // charset, and an unknown one throws and yields null.
            if (charset == null || charset.isEmpty() || "gzip".equalsIgnoreCase(charset)
                    || "identity".equalsIgnoreCase(charset)) {
                charset = "UTF-8";
            }
            return out.toString(charset);
        } catch (Exception e) {
            AdLog.logError(TAG, "readString failed: " + e);
            return null;
        }
    }
}
