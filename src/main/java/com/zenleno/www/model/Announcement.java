/*
 * Maps a JSON reply with a boolean status and a data object holding a title and a description,
 * reading each field from the key named in its SerializedName.
 */
package com.zenleno.www.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Announcement implements Serializable {

    @SerializedName("status")
    private boolean status;
    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return this.data;
    }

    /**
     * False when the reply has no status key, because Gson then leaves the field at its default.
     */
    public boolean getStatus() {
        return this.status;
    }

    public static class Data implements Serializable {

        @SerializedName("title")
        private String title;
        @SerializedName("description")
        private String description;

        public String getDescription() {
            return this.description;
        }

        public String getTitle() {
            return this.title;
        }
    }
}
