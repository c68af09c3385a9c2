/*
 * Declares report-settings access keyed by device id: one lookup, a varargs insert, and four
 * updates that each set one km and date pair for a device.
 */
package com.zenleno.www.room;

public interface ReportsDAO {

    ReportsSetting getReportWithId(int deviceId);

    void insert(ReportsSetting... reportsSettings);

    int UpdateOilServiceById(String oilServiceKm, String oilServiceDate, int deviceId);

    int UpdateOilFilterById(String oilFilterKm, String oilFilterDate, int deviceId);

    int UpdateAirFilterById(String airFilterKm, String airFilterDate, int deviceId);

    int UpdateFuelFilterById(String fuelFilterKm, String fuelFilterDate, int deviceId);
}
