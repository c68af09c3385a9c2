/*
 * A plain holder for one row of the reports table. ReportsDAO_Impl fills it through the setters
 * when it reads a row and reads it through the getters when it inserts one.
 */
package com.zenleno.www.room;

/**
 * The service reminders of one device, a row of the reports table (deviceId is the key): the km
 * and date of the last oil service and oil, air and fuel filter change.
 */
public class ReportsSetting {
    /**
     * The key that the DAO updates and reads by; it stays 0 until set, so an insert without
     * setDeviceId stores device 0.
     */
    private int deviceId;
    /**
     * Km values are kept as text, not numbers, so no parsing or range check happens here; null
     * means the value was never recorded and is stored as SQL NULL.
     */
    private String oilServiceKm;
    /**
     * Dates are free text too; their format is whatever the caller writes, and the DAO compares
     * nothing by date.
     */
    private String oilServiceDate;
    private String oilFilterKm;
    private String oilFilterDate;
    private String airFilterKm;
    private String airFilterDate;
    private String fuelFilterKm;
    private String fuelFilterDate;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getOilServiceKm() {
        return oilServiceKm;
    }

    public void setOilServiceKm(String oilServiceKm) {
        this.oilServiceKm = oilServiceKm;
    }

    public String getOilServiceDate() {
        return oilServiceDate;
    }

    public void setOilServiceDate(String oilServiceDate) {
        this.oilServiceDate = oilServiceDate;
    }

    public String getOilFilterKm() {
        return oilFilterKm;
    }

    public void setOilFilterKm(String oilFilterKm) {
        this.oilFilterKm = oilFilterKm;
    }

    public String getOilFilterDate() {
        return oilFilterDate;
    }

    public void setOilFilterDate(String oilFilterDate) {
        this.oilFilterDate = oilFilterDate;
    }

    public String getAirFilterKm() {
        return airFilterKm;
    }

    public void setAirFilterKm(String airFilterKm) {
        this.airFilterKm = airFilterKm;
    }

    public String getAirFilterDate() {
        return airFilterDate;
    }

    public void setAirFilterDate(String airFilterDate) {
        this.airFilterDate = airFilterDate;
    }

    public String getFuelFilterKm() {
        return fuelFilterKm;
    }

    public void setFuelFilterKm(String fuelFilterKm) {
        this.fuelFilterKm = fuelFilterKm;
    }

    public String getFuelFilterDate() {
        return fuelFilterDate;
    }

    public void setFuelFilterDate(String fuelFilterDate) {
        this.fuelFilterDate = fuelFilterDate;
    }
}
