// Stand-in for the Persian date picker's picked date (ir.hamsaa PersianPickerDate) under its obfuscated name r5.a_2, which no registry here serves; the names are kept.
package r5;

/** A picked Jalali date. */
public class a_2 {
    private final int year;
    private final int month;
    private final int day;

    public a_2(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** Jalali year. */
    public int i() {
        return year;
    }

    /** Jalali month, 1 to 12. */
    public int c() {
        return month;
    }

    /** Day of the month. */
    public int b() {
        return day;
    }
}
