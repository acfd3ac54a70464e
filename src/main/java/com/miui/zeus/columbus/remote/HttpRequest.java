/*
 * Holds what RemoteServer.connect sends. A subclass fills it in buildHttpRequest, and connect adds
 * its own params and reads everything back through the package-private getters.
 */
package com.miui.zeus.columbus.remote;

import java.util.LinkedHashMap;
import java.util.Map;

/** A request to the ad server: URL, method, form parameters and headers. */
public class HttpRequest {
    public enum Method {
        GET,
        POST
    }

    private final String mUrl;
    /**
     * GET by default. For GET, connect appends the encoded params to the URL; for POST, it writes
     * them as the body.
     */
    private Method mMethod = Method.GET;
    /**
     * Keeps insertion order, so the form lists params in the order they were added; adding a key
     * again replaces its value in its first position.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    public HttpRequest(String url) {
        mUrl = url;
    }

    public void setMethod(Method method) {
        mMethod = method;
    }

    public void addParam(String key, String value) {
        mParams.put(key, value);
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    String getUrl() {
        return mUrl;
    }

    Method getMethod() {
        return mMethod;
    }

    Map<String, String> getParams() {
        return mParams;
    }

    Map<String, String> getHeaders() {
        return mHeaders;
    }
}
