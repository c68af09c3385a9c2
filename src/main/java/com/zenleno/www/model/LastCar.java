/*
 * Maps a JSON response holding a success string and a list of Data records, with read-only getters
 * over each record. Unlike CarInformation, the time stamps here are longs, and each record carries
 * position, heading and phone fields. Only data is marked @Expose, so a Gson instance built to
 * skip unexposed fields would leave success null. A default Gson reads every annotated field.
 */
package com.zenleno.www.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LastCar implements Serializable {

    @SerializedName("success")
    private String success;
    @Expose
    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return this.data;
    }

    public String getSuccess() {
        return this.success;
    }

    public static class Data implements Serializable {

        @SerializedName("DeviceID")
        private String deviceID;
        /**
         * Read as a long, so a JSON number or numeric string fits. A fractional value such as 1.5,
         * or one outside the long range, throws JsonSyntaxException.
         */
        @SerializedName("Time")
        private long time;
        @SerializedName("Temperature")
        private int temperature;
        /**
         * Coordinates stay as text: a JSON number 12.5 arrives as the string "12.5" and must be
         * converted before any arithmetic.
         */
        @SerializedName("Latitude")
        private String latitude;
        @SerializedName("Longitude")
        private String longitude;
        @SerializedName("Date")
        private String date;
        @SerializedName("Speed")
        private int speed;
        @SerializedName("COG")
        private int cog;
        @SerializedName("Application")
        private int application;
        @SerializedName("Relay")
        private int relay;
        @SerializedName("Switch")
        private int switchCar;
        @SerializedName("PhoneNumber")
        private String phoneNumber;
        @SerializedName("Name")
        private String name;
        @SerializedName("ID")
        private int id;
        @SerializedName("Diff")
        private int diff;
        /**
         * Gson parses a JSON string here with Boolean.parseBoolean, so "true" in any case gives
         * true but "1" gives false. A missing or null key leaves false.
         */
        @SerializedName("Active")
        private boolean active;
        @SerializedName("Expire")
        private String expire;
        @SerializedName("SimDebitLastUpdate")
        private long simDebitLastUpdate;

        public int getApplication() {
            return this.application;
        }

        public int getCog() {
            return this.cog;
        }

        public String getDate() {
            return this.date;
        }

        public String getDeviceID() {
            return this.deviceID;
        }

        public int getDiff() {
            return this.diff;
        }

        public String getExpire() {
            return this.expire;
        }

        public int getId() {
            return this.id;
        }

        public String getLatitude() {
            return this.latitude;
        }

        public String getLongitude() {
            return this.longitude;
        }

        public String getName() {
            return this.name;
        }

        public String getPhoneNumber() {
            return this.phoneNumber;
        }

        public int getRelay() {
            return this.relay;
        }

        public long getSimDebitLastUpdate() {
            return this.simDebitLastUpdate;
        }

        public int getSpeed() {
            return this.speed;
        }

        public int getSwitchCar() {
            return this.switchCar;
        }

        public int getTemperature() {
            return this.temperature;
        }

        public long getTime() {
            return this.time;
        }

        public boolean isActive() {
            return this.active;
        }
    }
}
