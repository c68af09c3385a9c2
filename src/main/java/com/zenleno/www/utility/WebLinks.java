/*
 * Holds the HTTPS addresses of the web panel and the offline map download.
 */
package com.zenleno.www.utility;

public final class WebLinks {
    public static final String WEB_PANEL_HTTPS = "https://gps.vendor.example";
    public static final String MAP_DOWNLOAD_HTTPS = "https://vendor.example/Download/iran.map";

    private WebLinks() {
        // No instances.
    }
}
