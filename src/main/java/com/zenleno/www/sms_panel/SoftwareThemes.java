/*
 * Theme keys stored under the "theme" preference and matched by string in NumManageActivity's
 * spinner and save switches.
 */
package com.zenleno.www.sms_panel;

public class SoftwareThemes {
    public static final String RemoteTheme = "RemoteTheme";
    public static final String SimpleTheme = "SimpleTheme";
    public static final String CarBmwTheme = "CarBmwTheme";
    public static final String CarTheme = "staticCarTheme";
    public static final String MotorcycleTheme = "MotorcycleTheme";
}
