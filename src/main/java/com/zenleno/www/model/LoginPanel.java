/*
 * Maps a login response: a success string and a single Data object holding an id, phone number,
 * password and server. All of these are read-only once Gson fills them.
 */
package com.zenleno.www.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginPanel implements Serializable {

    @SerializedName("success")
    private String success;
    /**
     * A single object, not a list, so a JSON array under "data" makes Gson throw
     * JsonSyntaxException. A missing or null "data" leaves this field null.
     */
    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return this.data;
    }

    public String getSuccess() {
        return this.success;
    }

    public static class Data implements Serializable {

        @SerializedName("ID")
        private int id;
        @SerializedName("PhoneNumber")
        private String phoneNumber;
        @SerializedName("Password")
        private String password;
        @SerializedName("Server")
        private String server;

        public int getId() {
            return this.id;
        }

        public String getPassword() {
            return this.password;
        }

        public String getPhoneNumber() {
            return this.phoneNumber;
        }

        public String getServer() {
            return this.server;
        }
    }
}
