package com.zenleno.www.database;

/**
 * One saved device number with its name and theme. The id is a String because the screens
 * carry it in view tags.
 */
public class PhoneSim {
    private final String id;
    private final String name;
    private final String phone;
    private final String theme;

    public PhoneSim(String id, String name, String phone, String theme) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.theme = theme;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getTheme() {
        return theme;
    }
}
