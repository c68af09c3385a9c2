package com.zenleno.www.web_panel;

/**
 * The OSM panel started when neither the Google nor the offline map is chosen: the same screen as
 * PanelOSMOfflineActivity.
 */
public class PanelOSMActivity extends PanelOSMOfflineActivity {
}
