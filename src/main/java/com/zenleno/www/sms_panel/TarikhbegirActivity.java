package com.zenleno.www.sms_panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;

import com.zenleno.www.R;
import com.zenleno.www.utility.Persian_jalali;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a Jalali date and time, today and now by default. Answers RESULT_OK with the "result"
 * extra "گزارش.<Y>.<M>.<D>.<h>.<m>": the SMS screens send it as the report command, the web
 * screens take fields 1..5 as the date and time.
 */
public class TarikhbegirActivity extends AppCompatActivity {
    private NumberPicker year, month, day, hour, minute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarikhbegir);
        year = findViewById(R.id.np_year);
        month = findViewById(R.id.np_month);
        day = findViewById(R.id.np_day);
        hour = findViewById(R.id.np_hour);
        minute = findViewById(R.id.np_minute);

        Calendar now = Calendar.getInstance();
        Persian_jalali today = new Persian_jalali();
        today.georgian_to_jalali(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));

        year.setMinValue(today.year - 10);
        year.setMaxValue(today.year);
        year.setValue(today.year);
        month.setMinValue(1);
        month.setMaxValue(12);
        month.setValue(today.month);
        day.setMinValue(1);
        day.setMaxValue(daysInMonth(today.year, today.month));
        day.setValue(today.day);
        hour.setMinValue(0);
        hour.setMaxValue(23);
        hour.setValue(now.get(Calendar.HOUR_OF_DAY));
        minute.setMinValue(0);
        minute.setMaxValue(59);
        minute.setValue(now.get(Calendar.MINUTE));

        NumberPicker.OnValueChangeListener monthLength = (picker, oldVal, newVal) ->
                day.setMaxValue(daysInMonth(year.getValue(), month.getValue()));
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
    }

    /**
     * Months 1..6 have 31 days, 7..11 have 30, and Esfand 29, or 30 in a leap year (the 1st, 5th,
     * ..., 29th year of each 33-year cycle from 979, as in Persian_jalali).
     */
    private int daysInMonth(int y, int m) {
        if (m <= 6)
            return 31;
        if (m <= 11)
            return 30;
        int inCycle = (y - 979) % 33;
        return inCycle % 4 == 0 && inCycle != 32 ? 30 : 29;
    }

    public void confirm(View view) {
        String result = String.format(Locale.US, "گزارش.%d.%02d.%02d.%02d.%02d", year.getValue(),
                month.getValue(), day.getValue(), hour.getValue(), minute.getValue());
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }

    public void cancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
