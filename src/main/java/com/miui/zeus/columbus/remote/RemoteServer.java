/*
 * Performs the whole exchange on the calling thread, waiting within the connect and read timeouts.
 * An error code in a result comes from one of three places: the HTTP status for a non-200 reply,
 * the server's own JSON code when the subclass rejects a 200 body, or one of the two local codes
 * otherwise.
 */
package com.miui.zeus.columbus.remote;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.columbus.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * One call to the ad server. Subclasses build the request and parse the answer; connect adds the
 * app key and a signature, sends the form, and returns the parsed answer or an error. Without an
 * answer from the server the result is an error, never an ad.
 */
public abstract class RemoteServer<T> {
    /** Result codes for failures on this side of the wire; the server's own codes are passed on. */
    private static final int ERROR_NETWORK = -1;
    /**
     * Used when parseHttpResponse rejects a 200 body that has no integer code, for example plain
     * text or {"message":"x"}.
     */
    private static final int ERROR_PARSE = -2;

    /**
     * Up to 10 s to connect, then up to 10 s for each stalled read; running out of either time
     * throws, and the result comes back as ERROR_NETWORK.
     */
    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    private static final int READ_TIMEOUT_MS = 10 * 1000;

    protected final String mUrl;

    public RemoteServer(String url) {
        mUrl = url;
    }

    public abstract HttpRequest buildHttpRequest();

    public abstract String getTagPrefix();

    protected abstract T parseHttpResponse(String content);

    protected RemoteResult<T> connect(Context context, String appKey, String appSecret) {
        String tag = getTagPrefix();
        HttpURLConnection connection = null;
        try {
            HttpRequest request = buildHttpRequest();
            // A null key is sent as "", so the appKey parameter is present in both the signature
            // and the form.
            request.addParam("appKey", appKey != null ? appKey : "");
            // Computed after every other param is added and before sign itself, so it covers
            // appKey and the subclass params but not itself. A param added after this line would
            // be sent unsigned.
            request.addParam("sign", sign(request.getParams(), appSecret));
            String query = encode(request.getParams());
            boolean post = request.getMethod() == HttpRequest.Method.POST;
            URL url = new URL(post ? request.getUrl() : request.getUrl() + "?" + query);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                os.write(query.getBytes("UTF-8"));
                os.close();
            }
            // Sends the request if it has not gone yet and blocks until the status arrives. Any
            // status other than 200, such as 503, becomes the error code without the body being
            // read.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtils.e(tag, "http status " + code);
                return new RemoteResult<>(null, new RemoteResult.ErrorInfo(code, "http status " + code));
            }
            String content = read(connection.getInputStream());
            T host = parseHttpResponse(content);
            if (host != null) {
                return new RemoteResult<>(host, null);
            }
            // parseHttpResponse returned null, so serverError looks for the server's own code in
            // the body.
            return new RemoteResult<>(null, serverError(content));
        } catch (Exception e) {
            LogUtils.e(tag, "connect", e);
            // Any exception thrown above ends here, including one from the subclass's build or
            // parse step.
            return new RemoteResult<>(null, new RemoteResult.ErrorInfo(ERROR_NETWORK, String.valueOf(e)));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The server's "code" and "message" when the answer carries them. */
    private static RemoteResult.ErrorInfo serverError(String content) {
        try {
            JSONObject json = new JSONObject(content);
            // getInt throws on a non-numeric code; that lands in the catch and falls through to
            // ERROR_PARSE. {"code":1001,"message":"x"} gives code 1001.
            if (json.has("code")) {
                return new RemoteResult.ErrorInfo(json.getInt("code"), json.optString("message"));
            }
        } catch (Exception e) {
            // not a JSON answer
        }
        return new RemoteResult.ErrorInfo(ERROR_PARSE, "unreadable response");
    }

    /** MD5 over the parameters sorted by name as "k=v&k=v", followed by the app secret. */
    private static String sign(Map<String, String> params, String appSecret) throws Exception {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys by String.compareTo, so uppercase sorts before lowercase and {b=2,
        // a=1} is signed as "a=1&b=2" plus the secret. Values go in as they are, not URL-encoded.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (!TextUtils.isEmpty(appSecret)) {
            sb.append(appSecret);
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking makes each byte unsigned, so %02x gives two digits: -1 becomes "ff" and 10
            // becomes "0a", and the 16 MD5 bytes give 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are URL-encoded as UTF-8 form data, so a space becomes '+', and a
            // null value is sent as empty.
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
