// Stand-in for the Persian date picker ir.hamsaa.persiandatepicker.PersianDatePickerDialog, which no registry here serves (JitPack only).
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.zenleno.www.utility.Persian_jalali;

import java.util.Calendar;

import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

/**
 * An AlertDialog with year, month and day pickers for a Jalali date. OK hands the date to the
 * listener, cancel (or back) tells it the dialog was dismissed, today moves the pickers to today.
 */
public class PersianDatePickerDialog {
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    /** Indexed by Calendar.DAY_OF_WEEK % 7, so Saturday first. */
    private static final String[] WEEKDAYS = {"شنبه", "یکشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه",
            "پنجشنبه", "جمعه"};
    /** Title type that shows the weekday, day, month name and year. */
    public static final int WEEKDAY_DAY_MONTH_YEAR = 2;

    private final Context context;
    private String positiveText = "OK";
    private String negativeText = "Cancel";
    private String todayText = "Today";
    private boolean todayVisible;
    private int minYear = 1300;
    private int initYear, initMonth, initDay;
    private Integer actionTextColor;
    private int titleType;
    private boolean showInBottomSheet;
    private PersianPickerListener listener;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
        Persian_jalali today = today();
        initYear = today.year;
        initMonth = today.month;
        initDay = today.day;
    }

    /** Positive (OK) button text. */
    public PersianDatePickerDialog setPositiveButtonString(String text) {
        positiveText = text;
        return this;
    }

    /** Negative (cancel) button text. */
    public PersianDatePickerDialog setNegativeButton(String text) {
        negativeText = text;
        return this;
    }

    /** Today button text. */
    public PersianDatePickerDialog setTodayButton(String text) {
        todayText = text;
        return this;
    }

    /** Today button visible. */
    public PersianDatePickerDialog setTodayButtonVisible(boolean visible) {
        todayVisible = visible;
        return this;
    }

    /** Smallest year offered. */
    public PersianDatePickerDialog setMinYear(int year) {
        minYear = year;
        return this;
    }

    /** Date shown first. */
    public PersianDatePickerDialog setInitDate(int year, int month, int day) {
        initYear = year;
        initMonth = month;
        initDay = day;
        return this;
    }

    /** Button text colour. */
    public PersianDatePickerDialog setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    /** Title type: WEEKDAY_DAY_MONTH_YEAR shows weekday, day, month name and year; others show year/month/day. */
    public PersianDatePickerDialog setTitleType(int type) {
        titleType = type;
        return this;
    }

    /** Show at the bottom of the screen. */
    public PersianDatePickerDialog setShowInBottomSheet(boolean bottom) {
        showInBottomSheet = bottom;
        return this;
    }

    public PersianDatePickerDialog setListener(PersianPickerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Show. */
    public void show() {
        Persian_jalali today = today();
        NumberPicker year = new NumberPicker(context);
        year.setMinValue(minYear);
        year.setMaxValue(Math.max(today.year, initYear));
        year.setValue(initYear);
        NumberPicker month = new NumberPicker(context);
        month.setMinValue(1);
        month.setMaxValue(12);
        month.setDisplayedValues(MONTHS);
        month.setValue(initMonth);
        NumberPicker day = new NumberPicker(context);
        day.setMinValue(1);
        day.setMaxValue(daysInMonth(initYear, initMonth));
        day.setValue(initDay);
        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(year);
        pickers.addView(month);
        pickers.addView(day);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title(initYear, initMonth, day.getValue()))
                .setView(pickers)
                .setPositiveButton(positiveText, (d, w) -> listener.onDateSelected(new PersianPickerDate(year.getValue(), month.getValue(), day.getValue())))
                .setNegativeButton(negativeText, (d, w) -> listener.onDismissed())
                .setOnCancelListener(d -> listener.onDismissed());
        if (todayVisible) {
            builder.setNeutralButton(todayText, null);
        }
        AlertDialog dialog = builder.create();
        NumberPicker.OnValueChangeListener change = (picker, oldValue, newValue) -> {
            day.setMaxValue(daysInMonth(year.getValue(), month.getValue()));
            dialog.setTitle(title(year.getValue(), month.getValue(), day.getValue()));
        };
        year.setOnValueChangedListener(change);
        month.setOnValueChangedListener(change);
        day.setOnValueChangedListener(change);
        if (showInBottomSheet) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.show();

        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && actionTextColor != null) {
                button.setTextColor(actionTextColor);
            }
        }
        if (todayVisible) {
            // Set after show so that the button moves the pickers instead of closing the dialog.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
                Persian_jalali now = today();
                year.setValue(now.year);
                month.setValue(now.month);
                day.setMaxValue(daysInMonth(now.year, now.month));
                day.setValue(now.day);
                dialog.setTitle(title(now.year, now.month, now.day));
            });
        }
    }

    private String title(int year, int month, int day) {
        if (titleType == WEEKDAY_DAY_MONTH_YEAR) {
            int weekday = gregorian(year, month, day).get(Calendar.DAY_OF_WEEK) % 7;
            return WEEKDAYS[weekday] + " " + day + " " + MONTHS[month - 1] + " " + year;
        }
        return year + "/" + month + "/" + day;
    }

    private static Persian_jalali today() {
        Calendar now = Calendar.getInstance();
        Persian_jalali jalali = new Persian_jalali();
        jalali.georgian_to_jalali(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        return jalali;
    }

    /** Months 1-6 have 31 days, 7-11 have 30, Esfand 30 in a leap year and 29 otherwise. */
    private static int daysInMonth(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        Calendar esfand30 = gregorian(year, 12, 30);
        Persian_jalali jalali = new Persian_jalali();
        jalali.georgian_to_jalali(esfand30.get(Calendar.YEAR), esfand30.get(Calendar.MONTH) + 1, esfand30.get(Calendar.DAY_OF_MONTH));
        return jalali.month == 12 ? 30 : 29;
    }

    /**
     * The Gregorian day of a Jalali date: 1 Farvardin is found among the days around 21 March
     * (Persian_jalali converts each), then the day of the year is added.
     */
    private static Calendar gregorian(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year + 621, Calendar.MARCH, 18);
        Persian_jalali jalali = new Persian_jalali();
        for (int i = 0; i < 6; i++) {
            jalali.georgian_to_jalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            if (jalali.month == 1 && jalali.day == 1) {
                break;
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.add(Calendar.DAY_OF_MONTH, (month <= 6 ? (month - 1) * 31 : 186 + (month - 7) * 30) + day - 1);
        return calendar;
    }
}
