/*
 * Maps a JSON reply with a boolean status and one record whose fields come from the keys named in
 * each SerializedName. The record is read only through getters, since the class has no setters.
 */
package com.zenleno.www.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Representative implements Serializable {

    @SerializedName("status")
    private boolean status;
    @Expose
    @SerializedName("data")
    private Data data;

    /**
     * Null when the reply carries no data key, so a caller has to check it before reading the
     * record.
     */
    public Data getData() {
        return this.data;
    }

    public boolean getStatus() {
        return this.status;
    }

    /**
     * Logo is a path relative to the admin host.
     */
    public static class Data implements Serializable {

        /**
         * A missing id key leaves 0, which a caller cannot tell apart from a real id of 0.
         */
        @SerializedName("id")
        private int id;
        @SerializedName("full_name")
        private String fullName;
        @SerializedName("code")
        private String code;
        @SerializedName("phone")
        private String phone;
        @SerializedName("state")
        private String state;
        @SerializedName("city")
        private String city;
        @SerializedName("address")
        private String address;
        /**
         * score and my_score are parsed as floats, so a JSON number such as 4.5 keeps its
         * fraction; a missing key leaves 0.
         */
        @SerializedName("score")
        private float score;
        @SerializedName("my_score")
        private float myScore;
        @SerializedName("logo")
        private String logo;

        public String getAddress() {
            return this.address;
        }

        public String getCity() {
            return this.city;
        }

        public String getCode() {
            return this.code;
        }

        public String getFullName() {
            return this.fullName;
        }

        public int getId() {
            return this.id;
        }

        public String getLogo() {
            return this.logo;
        }

        public float getMyScore() {
            return this.myScore;
        }

        public String getPhone() {
            return this.phone;
        }

        public float getScore() {
            return this.score;
        }

        public String getState() {
            return this.state;
        }
    }
}
