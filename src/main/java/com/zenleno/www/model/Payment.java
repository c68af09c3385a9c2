/*
 * Maps a response of a success string and one Data object carrying a url. getData() returns null
 * when the JSON has no "data" object, so check it before calling getUrl().
 */
package com.zenleno.www.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Payment implements Serializable {

    @SerializedName("success")
    private String success;
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return this.data;
    }

    public String getSuccess() {
        return this.success;
    }

    public static class Data implements Serializable {

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return this.url;
        }
    }
}
