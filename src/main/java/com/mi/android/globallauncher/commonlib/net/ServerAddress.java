package com.mi.android.globallauncher.commonlib.net;

/**
 * The one setting that points every web client at other servers, such as the stand-in servers on
 * this machine: the system property "launcher.server", a base address like "http://127.0.0.1:8080".
 * Where it is set, it replaces the scheme, host and port of a URL; where it is unset, URLs stay as
 * the code names them.
 */
public final class ServerAddress {
    private ServerAddress() {
    }

    public static String rewrite(String url) {
        String base = System.getProperty("launcher.server");
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int pathStart = url.length();
        for (char c : new char[] {'/', '?', '#'}) {
            int i = url.indexOf(c, hostStart + 3);
            if (i >= 0 && i < pathStart) {
                pathStart = i;
            }
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + url.substring(pathStart);
    }
}
