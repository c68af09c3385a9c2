/*
 * Maps a report response: a success string, a fuel integer at the top level beside the list, and a
 * list of Data points. Each point has position, speed, heading, temperature and parked time,
 * read-only after parsing. A key missing from a point leaves its int at 0 and its string null.
 */
package com.zenleno.www.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Reports implements Serializable {

    @SerializedName("success")
    private String success;
    @Expose
    @SerializedName("data")
    private List<Data> data;
    /**
     * Belongs to the response, not to each point, so one fuel value covers the whole list.
     */
    @SerializedName("fuel")
    private int fuel;

    public List<Data> getData() {
        return this.data;
    }

    public int getFuel() {
        return this.fuel;
    }

    public String getSuccess() {
        return this.success;
    }

    public static class Data implements Serializable {

        @SerializedName("DeviceID")
        private String deviceID;
        @SerializedName("Temperature")
        private int temperature;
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
        /**
         * Bound to the snake_case key "park_time", unlike the capitalized keys around it. A
         * missing key reads as 0, the same as a real zero.
         */
        @SerializedName("park_time")
        private int parkTime;

        public int getCog() {
            return this.cog;
        }

        public String getDate() {
            return this.date;
        }

        public String getDeviceID() {
            return this.deviceID;
        }

        public String getLatitude() {
            return this.latitude;
        }

        public String getLongitude() {
            return this.longitude;
        }

        public int getParkTime() {
            return this.parkTime;
        }

        public int getSpeed() {
            return this.speed;
        }

        public int getTemperature() {
            return this.temperature;
        }
    }
}
