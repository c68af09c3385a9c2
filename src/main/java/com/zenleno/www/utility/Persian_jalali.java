/*
 * Converts a Gregorian date to a Jalali one: georgian_to_jalali counts days from a base in year
 * 1600, shifts the count by a fixed offset, splits it into cycles, four-year blocks and years,
 * then walks the Jalali month lengths, storing the result in year, month and day.
 */
package com.zenleno.www.utility;

public class Persian_jalali {

	public int year;
	public int month;
	public int day;

	private int doubleToInt(double num) {
		return (int) num;
	}

	public void georgian_to_jalali(int gyear, int gmonth, int gday) {

		int jm;
		int jd;
		int jy;

		int[] g2d = new int[12];
		int[] d2j = new int[12];

		g2d[0] = 31;
		g2d[1] = 28;
		g2d[2] = 31;
		g2d[3] = 30;
		g2d[4] = 31;
		g2d[5] = 30;
		g2d[6] = 31;
		g2d[7] = 31;
		g2d[8] = 30;
		g2d[9] = 31;
		g2d[10] = 30;
		g2d[11] = 31;

		d2j[0] = 31;
		d2j[1] = 31;
		d2j[2] = 31;
		d2j[3] = 31;
		d2j[4] = 31;
		d2j[5] = 31;
		d2j[6] = 30;
		d2j[7] = 30;
		d2j[8] = 30;
		d2j[9] = 30;
		d2j[10] = 30;
		d2j[11] = 29;

		int gy2 = gyear - 1600;
		int gm2 = gmonth - 1;
		int gd2 = gday - 1;

		int i;

		int leapDays = doubleToInt((gyear - 1597) / 4) - doubleToInt((gyear - 1501) / 100) + doubleToInt((gyear - 1201) / 400);

		int gday2 = 365 * gy2 + leapDays;

		for (i = 0; i < gm2; i++)
			gday2 = gday2 + g2d[i];

		// leap day, once February has passed
		if (gm2 > 1 && (gy2 % 4 == 0 && gy2 % 100 != 0 || gy2 % 400 == 0))
			gday2 = gday2 + 1;

		gday2 = gday2 + gd2 - 79;

		int jNp = doubleToInt(gday2 / 12053);
		gday2 = gday2 % 12053;

		jy = 979 + 33 * jNp + 4 * doubleToInt(gday2 / 1461);

		gday2 = gday2 % 1461;

		// Only a block's first year is taken as 366 days; for example, day 400 gives one more year
		// and day index 34.
		if (gday2 >= 366) {
			jy = jy + doubleToInt((gday2 - 1) / 365);
			gday2 = (gday2 - 1) % 365;
		}

		// The i < 11 bound lets month 12 take any remainder. Trace: 2000-03-21 leaves day index 1
		// here, giving 1379/1/2.
		for (i = 0; i < 11 && gday2 >= d2j[i]; i++) {
			gday2 = gday2 - d2j[i];
		}

		jm = i + 1;
		jd = gday2 + 1;

		this.day = jd;
		this.month = jm;
		this.year = jy;

	}

}
