/*
 * Maps a JSON response with a success string and a list of Data records. The records resemble
 * LastCar's but add door state and three price values, and drop the phone number and numeric id.
 * Data is the only record type among these models that can change after parsing. setSelected
 * stores a flag the JSON never has to supply, and setName overwrites the parsed name.
 */
package com.zenleno.www.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LastCars implements Serializable {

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
        @SerializedName("Time")
        @Expose
        private long time;
        @SerializedName("Temperature")
        private int temperature;
        @SerializedName("Door")
        private int door;
        @SerializedName("SimDebitLastUpdate")
        private long simDebitLastUpdate;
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
        @SerializedName("Name")
        private String name;
        @SerializedName("Active")
        private boolean active;
        @SerializedName("Expire")
        private String expire;
        private boolean selected;
        @SerializedName("Diff")
        private int diff;
        /**
         * Prices are longs, so whole-number JSON values within the long range fit. A fractional
         * price such as 9.99 makes Gson throw JsonSyntaxException.
         */
        @SerializedName("Price")
        private long price;
        @SerializedName("VipPrice")
        private long vipPrice;
        @SerializedName("GuaranteePrice")
        private long guaranteePrice;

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

        public int getDoor() {
            return this.door;
        }

        public String getExpire() {
            return this.expire;
        }

        public long getGuaranteePrice() {
            return this.guaranteePrice;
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

        public long getPrice() {
            return this.price;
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

        public long getVipPrice() {
            return this.vipPrice;
        }

        public boolean isActive() {
            return this.active;
        }

        public boolean isSelected() {
            return this.selected;
        }

        /**
         * Replaces the parsed name in place. The list returned by getData() holds these same
         * objects, so the change is seen by every holder of that list.
         */
        public void setName(String name) {
            this.name = name;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
