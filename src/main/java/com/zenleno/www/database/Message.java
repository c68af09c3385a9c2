package com.zenleno.www.database;

/**
 * One SMS stored by Db_handler; recd is true for a message received from the device.
 */
public class Message {
    private final String phone;
    private final String message;
    private final boolean recd;

    public Message(String phone, String message, boolean recd) {
        this.phone = phone;
        this.message = message;
        this.recd = recd;
    }

    public String getPhone() {
        return phone;
    }

    public String getMessage() {
        return message;
    }

    public boolean getRecd() {
        return recd;
    }
}
