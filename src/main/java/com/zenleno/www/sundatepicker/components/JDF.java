package com.zenleno.www.sundatepicker.components;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts a Jalali date to the Gregorian calendar, with the same 33-year cycle as
 * utility.Persian_jalali (the other way round): 1402/1/1 gives 2023/03/21.
 */
public class JDF {

    private final Calendar gregorian = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US);

    /**
     * Month and day must be in the Jalali ranges (1..12, 1..31), or a ParseException is thrown.
     */
    public void getGregorianCalendar(int year, int month, int day) throws ParseException {
        if (month < 1 || month > 12 || day < 1 || day > 31)
            throw new ParseException(year + "/" + month + "/" + day, 0);
        // 979/1/1 is Gregorian 1600/03/20. Each 33-year cycle has 8 leap years: the 1st, 5th, ..., 29th.
        int y = year - 979;
        int days = 365 * y + (y / 33) * 8 + (y % 33 + 3) / 4;
        // The first six months have 31 days, the next five 30.
        days += month <= 7 ? (month - 1) * 31 : 6 * 31 + (month - 7) * 30;
        days += day - 1;
        gregorian.clear();
        gregorian.set(1600, Calendar.MARCH, 20);
        gregorian.add(Calendar.DAY_OF_MONTH, days);
    }

    /**
     * The date of the last getGregorianCalendar call, as "yyyy/MM/dd".
     */
    public String getGregorianDate() {
        return String.format(Locale.US, "%04d/%02d/%02d", gregorian.get(Calendar.YEAR),
                gregorian.get(Calendar.MONTH) + 1, gregorian.get(Calendar.DAY_OF_MONTH));
    }
}
