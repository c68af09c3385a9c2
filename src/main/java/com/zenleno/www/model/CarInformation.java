/*
 * Maps a JSON response into a success string and a list of Data records, one per device entry,
 * with each field bound to a capitalized key. Gson matches keys case-sensitively, so "NAME" here
 * is distinct from the "Name" key read by LastCar. Fields absent from the JSON stay 0 for ints and
 * null for strings and the list, so check getData() for null before iterating. Both classes are
 * Serializable, so the whole graph, including the list Gson builds, can pass through Java
 * serialization.
 */
package com.zenleno.www.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CarInformation implements Serializable {

    /**
     * Kept as a String, so a JSON boolean true is read as "true" and a number 1 as "1". Compare it
     * as text rather than expecting a boolean.
     */
    @SerializedName("success")
    private String success;
    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return this.data;
    }

    public String getSuccess() {
        return this.success;
    }

    /**
     * No serialVersionUID is declared here or on the outer class, so the JVM derives one from the
     * fields. Adding or removing a field makes instances serialized before the change unreadable.
     */
    public static class Data implements Serializable {

        @SerializedName("ID")
        private int id;
        @SerializedName("OwnerID")
        private int ownerID;
        @SerializedName("IMEI")
        private String imei;
        @SerializedName("Time")
        private String time;
        @SerializedName("CreatedTime")
        private String createdTime;
        /**
         * Int fields accept JSON numbers or numeric strings. A fraction such as 21.5, or a value
         * outside the int range, makes Gson throw JsonSyntaxException.
         */
        @SerializedName("Temperature")
        private int temperature;
        @SerializedName("Application")
        private int application;
        @SerializedName("Operator")
        private int operator;
        @SerializedName("FrameworkVersion")
        private String frameworkVersion;
        @SerializedName("NAME")
        private String name;
        @SerializedName("Speed")
        private int speed;
        @SerializedName("Battery")
        private int battery;
        @SerializedName("Fuel")
        private int fuel;
        @SerializedName("Switch")
        private int carSwitch;
        @SerializedName("Door")
        private int door;
        @SerializedName("BatteryStatus")
        private int batteryStatus;
        @SerializedName("SimDebit")
        private String simDebit;
        /**
         * The expiry and limit values from here down are strings, kept exactly as received;
         * nothing in this class parses them into dates or numbers.
         */
        @SerializedName("ExpTime")
        private String expTime;
        @SerializedName("ExpVipTime")
        private String expVipTime;
        @SerializedName("ExpGuaranteeTime")
        private String expGuaranteeTime;
        @SerializedName("MaxSpeed")
        private String maxSpeed;
        @SerializedName("MaxTemp")
        private String maxTemp;
        @SerializedName("MinTemp")
        private String minTemp;

        public int getApplication() {
            return this.application;
        }

        public int getBattery() {
            return this.battery;
        }

        public int getBatteryStatus() {
            return this.batteryStatus;
        }

        public int getCarSwitch() {
            return this.carSwitch;
        }

        public String getCreatedTime() {
            return this.createdTime;
        }

        public int getDoor() {
            return this.door;
        }

        public String getExpGuaranteeTime() {
            return this.expGuaranteeTime;
        }

        public String getExpTime() {
            return this.expTime;
        }

        public String getExpVipTime() {
            return this.expVipTime;
        }

        public String getFrameworkVersion() {
            return this.frameworkVersion;
        }

        public int getFuel() {
            return this.fuel;
        }

        public int getId() {
            return this.id;
        }

        public String getImei() {
            return this.imei;
        }

        public String getMaxSpeed() {
            return this.maxSpeed;
        }

        public String getMaxTemp() {
            return this.maxTemp;
        }

        public String getMinTemp() {
            return this.minTemp;
        }

        public String getName() {
            return this.name;
        }

        public int getOperator() {
            return this.operator;
        }

        public int getOwnerID() {
            return this.ownerID;
        }

        public String getSimDebit() {
            return this.simDebit;
        }

        public int getSpeed() {
            return this.speed;
        }

        public int getTemperature() {
            return this.temperature;
        }

        public String getTime() {
            return this.time;
        }
    }
}
