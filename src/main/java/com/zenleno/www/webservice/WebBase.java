package com.zenleno.www.webservice;

/**
 * The host the next web-service call goes to. Callers set baseUrl before each call.
 */
public class WebBase {

    public static String baseUrl;

    /**
     * With the system property zenleno.server set (e.g. http://127.0.0.1:8585/), the scheme, host
     * and port of the given URL are replaced by it, path and query kept; unset, the URL is
     * returned as it is.
     */
    public static String url(String url) {
        String server = System.getProperty("zenleno.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        if (!server.endsWith("/")) {
            server = server + "/";
        }
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*/?", java.util.regex.Matcher.quoteReplacement(server));
    }
}
