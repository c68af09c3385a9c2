/*
 * Declares the date state a picker reads and writes: the chosen year, month and day, the current
 * year, and the week-day and month name arrays.
 */
package com.zenleno.www.sundatepicker.interfaces;

public interface DateInterface {

    void setYear(int year);

    void setMonth(int month);

    void setDay(int day);

    void setDate(int year, int month, int day);

    int getYear();

    int getMonth();

    int getDay();

    int getCurrentYear();

    String[] getWeekDays();

    String[] getMonths();

    void setDay(int currentYear, int selectedMonth, int selectedDay);
}
