/*
 * Adds, edits and deletes saved device numbers through NumManageActivity's dialogs, checking both
 * the rows on screen and what Db_handler returns. fill types a name and phone, picks a theme by
 * spinner position and presses OK, draining the main looper after the selection and after OK so
 * listeners and row updates have run. saved reads every stored PhoneSim in its own open and close
 * of the database.
 */
package com.zenleno.www.sms_panel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.database.Db_handler;
import com.zenleno.www.database.PhoneSim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumManageActivityTest {

    private static void fill(Dialog dialog, String name, String phone, int theme) {
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.phone)).setText(phone);
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(theme);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<PhoneSim> saved() {
        Db_handler db = new Db_handler(SmsKit.app());
        db.open();
        List<PhoneSim> all = db.getAll();
        db.close();
        return all;
    }

    /** Numbers added, edited (the theme's screen opens, number_sp holds the number) and deleted. */
    @Test
    public void numbersAddedEditedAndDeleted() {
        NumManageActivity activity = Robolectric.buildActivity(NumManageActivity.class).setup().get();
        ViewGroup rows = activity.findViewById(R.id.container);

        SmsKit.click(activity, "افزودن شماره");
        // The spaces are dropped, so 0912 123 4567 is stored as 09121234567; the asserts below
        // show spinner position 3 as the motorcycle theme, 1 as the car theme and 2 as the BMW car
        // theme.
        fill(ShadowDialog.getLatestDialog(), "Bike", "0912 123 4567", 3);
        SmsKit.click(activity, "افزودن شماره");
        fill(ShadowDialog.getLatestDialog(), "", "09351112222", 1);
        assertEquals(2, rows.getChildCount());
        // An empty name is shown with the default label.
        assertEquals("بدون نام", ((TextView) rows.getChildAt(1).findViewById(R.id.name)).getText().toString());
        List<PhoneSim> numbers = saved();
        assertEquals("09121234567", numbers.get(0).getPhone());
        assertEquals(SoftwareThemes.MotorcycleTheme, numbers.get(0).getTheme());
        assertEquals(SoftwareThemes.CarTheme, numbers.get(1).getTheme());

        rows.getChildAt(1).findViewById(R.id.edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog opens filled with the row's saved number.
        assertEquals("09351112222", ((EditText) edit.findViewById(R.id.phone)).getText().toString());
        fill(edit, "Car", "09351113333", 2);
        PhoneSim car = saved().get(1);
        assertEquals("Car", car.getName());
        assertEquals("09351113333", car.getPhone());
        assertEquals(SoftwareThemes.CarBmwTheme, car.getTheme());
        // Saving an edit also makes the device current: theme and number_sp name it, and its
        // theme's screen starts.
        assertEquals(SoftwareThemes.CarBmwTheme, App.sh.getString("theme", ""));
        assertEquals("09351113333", App.sh.getString("number_sp", ""));
        assertEquals(MainCarBmwActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        // Delete asks first; OK removes the first row and keeps the second.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(1, rows.getChildCount());
        // The only remaining number shows no delete button.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.delete).getVisibility());
        assertEquals("09351113333", saved().get(0).getPhone());
    }
}
