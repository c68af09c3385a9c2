package com.zenleno.www.sms_panel;

/**
 * The main screen of the default themes (RemoteTheme, SimpleTheme or none): MainActivity under
 * its older name.
 */
public class MainDGActivity extends MainActivity {
}
