/*
 * A plain holder for one users row, which UsersDAO_Impl fills and reads through these accessors;
 * the class checks no values itself.
 */
package com.zenleno.www.room;

/**
 * One web-panel account, a row of the users table (phoneNumber is the key). type 1 with
 * isTestPanel marks the test-panel account.
 */
public class Users {
    /**
     * A new object has type 0 until set.
     */
    private int type;
    /**
     * Stored as 1 or 0 in an integer column and read back as true for any non-zero value.
     */
    private boolean isTestPanel;
    private String password;
    private String urlServer;
    private String name;
    /**
     * Must be set before an insert or update, since the DAO binds it without a null check.
     */
    private String phoneNumber;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isTestPanel() {
        return isTestPanel;
    }

    public void setTestPanel(boolean testPanel) {
        isTestPanel = testPanel;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUrlServer() {
        return urlServer;
    }

    public void setUrlServer(String urlServer) {
        this.urlServer = urlServer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
