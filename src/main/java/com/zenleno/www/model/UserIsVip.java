/*
 * Maps a response whose success is a real boolean, unlike the String success in the other models.
 * The response also carries a nested Data object holding an isVIP flag.
 */
package com.zenleno.www.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserIsVip implements Serializable {

    @SerializedName("success")
    public boolean success;
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return this.data;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public static class Data implements Serializable {

        @SerializedName("isVIP")
        public boolean isVIP;

        public boolean isVIP() {
            return this.isVIP;
        }
    }
}
