/*
 * Fills the message database directly through Db_handler, then checks how MessageInboxActivity
 * lists and opens those messages. The first test reaches the inbox from the motorcycle main
 * screen, so it uses the intent that screen builds; the second builds its intent itself with a
 * key_inbox extra. Messages are inserted before any screen is built, so the inbox reads them on
 * its first load.
 */
package com.zenleno.www.sms_panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.StandIn;
import com.zenleno.www.database.Db_handler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageInboxActivityTest {

    @After
    public void tearDown() {
        StandIn.stop();
    }

    /**
     * The main screen's inbox lists the messages, newest first, an unnamed sender by its number;
     * a location one opens the map choice.
     */
    @Test
    public void inboxListsMessagesAndOpensALocation() throws Exception {
        SmsKit.addNumber("Bike", "09121234567", SoftwareThemes.MotorcycleTheme);
        Db_handler db = new Db_handler(SmsKit.app());
        db.open();
        SmsKit.addNumber("", "09131234567", SoftwareThemes.MotorcycleTheme);
        // The arguments are name, phone, body and whether the message was received; the location
        // message inserted last is listed first.
        db.insertMessage("", "09131234567", "OK", true);
        db.insertMessage("Bike", "09121234567", "وضعیت", false);
        // A body in this multi-line location form shows a map label in place of its text.
        db.insertMessage("Bike", "09121234567", "51.4\n35.7\n12Kmh\nON\nOK", true);
        db.close();

        StandIn.start();
        ActivityController<MainMotorcycleActivity> main = Robolectric.buildActivity(MainMotorcycleActivity.class).setup();
        SmsKit.click(main.get(), "پیام ها");
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is destroyed before the inbox is built from the intent it started.
        main.pause().stop().destroy();

        MessageInboxActivity inbox = Robolectric.buildActivity(MessageInboxActivity.class, open).setup().get();
        RecyclerView list = inbox.findViewById(R.id.list);
        // Rows are laid out and bound only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());
        assertEquals("Bike", ((TextView) list.getChildAt(0).findViewById(R.id.txt_mobile)).getText().toString());
        assertEquals(" نمایش روی نقشه", ((TextView) list.getChildAt(0).findViewById(R.id.txt_data)).getText().toString());
        assertEquals("وضعیت", ((TextView) list.getChildAt(1).findViewById(R.id.txt_data)).getText().toString());
        // The unnamed sender's row shows its number in place of a name.
        assertEquals("09131234567", ((TextView) list.getChildAt(2).findViewById(R.id.txt_mobile)).getText().toString());

        list.getChildAt(0).performClick();
        // Tapping a location row opens a map choice; the offline choice starts OffMapActivity with
        // the whole body as data and stores offmap as 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.offline).performClick();
        Intent map = shadowOf(inbox).getNextStartedActivity();
        assertEquals(OffMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("51.4\n35.7\n12Kmh\nON\nOK", map.getStringExtra("data"));
        assertEquals(1, App.sh.getInt("offmap", 0));
    }

    /** A stored message without a body shows as an empty row, and a tap on it opens nothing. */
    @Test
    public void messageWithoutABodyOpensNothing() {
        Db_handler db = new Db_handler(SmsKit.app());
        db.open();
        // A null body.
        db.insertMessage("Bike", "09121234567", null, true);
        db.close();

        Intent open = new Intent(SmsKit.app(), MessageInboxActivity.class).putExtra("key_inbox", "staticCarTheme");
        MessageInboxActivity inbox = Robolectric.buildActivity(MessageInboxActivity.class, open).setup().get();
        RecyclerView list = inbox.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        // A null body is shown as an empty text.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.txt_data)).getText().toString());
        list.getChildAt(0).performClick();
        // Null means the tap started no activity.
        assertNull(shadowOf(inbox).getNextStartedActivity());
    }
}
