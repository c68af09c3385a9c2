// Stand-in for the Persian date picker's picked date (ir.hamsaa.persiandatepicker.api.PersianPickerDate), which no registry here serves (JitPack only).
package ir.hamsaa.persiandatepicker.api;

/** A picked Jalali date. */
public class PersianPickerDate {
    private final int year;
    private final int month;
    private final int day;

    public PersianPickerDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** Jalali year. */
    public int getPersianYear() {
        return year;
    }

    /** Jalali month, 1 to 12. */
    public int getPersianMonth() {
        return month;
    }

    /** Day of the month. */
    public int getPersianDay() {
        return day;
    }
}
