package com.mi.android.globallauncher.commonlib.net;

import com.mi.android.globallauncher.commonlib.SystemPropertiesCompat;

/**
 * The one setting that points every web client at another server: the platform system property
 * "launcher.server" (such as "http://127.0.0.1:8080", set with setprop), or else the Java system
 * property of that name. Each client passes the address it names through rewrite where it builds
 * its base URL.
 */
public final class ServerAddress {
    private ServerAddress() {
    }

    /**
     * Replaces the scheme, host and port of url with the property's and keeps the rest; when
     * neither property is set, url comes back unchanged. For example "https://news.example/v1/list"
     * becomes "http://127.0.0.1:8080/v1/list".
     */
    public static String rewrite(String url) {
        String server = SystemPropertiesCompat.get("launcher.server", System.getProperty("launcher.server"));
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int pathStart = hostStart + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(pathStart);
    }
}
