package com.zenleno.www.web_panel;

/**
 * The live view PanelOSMOfflineActivity opens with the offline map chosen: the same screen as
 * LiveShowGoogleActivity.
 */
public class LiveShowOfflineActivity extends LiveShowGoogleActivity {
}
