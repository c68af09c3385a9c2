/*
 * Receives a picked date, with a tracking number, both as a Calendar and as year, month and day.
 */
package com.zenleno.www.sundatepicker.interfaces;

import java.util.Calendar;

public interface DateSetListener {

    void onDateSet(int trackingNumber, Calendar calendar, int year, int month, int day);

}
