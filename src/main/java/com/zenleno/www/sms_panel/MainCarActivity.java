package com.zenleno.www.sms_panel;

/**
 * The main screen of the "staticCarTheme" theme: the same control screen as MainMotorcycleActivity.
 */
public class MainCarActivity extends MainMotorcycleActivity {
}
