package com.zenleno.www.web_panel;

/**
 * The live view PanelOSMOfflineActivity opens without the offline map: the same screen as
 * LiveShowGoogleActivity.
 */
public class LiveShowOSMActivity extends LiveShowGoogleActivity {
}
