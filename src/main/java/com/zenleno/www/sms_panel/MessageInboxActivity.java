/*
 * Lists the stored SMS messages and, when a tapped message looks like a position report, shows its
 * location on a map. onCreate picks one of two layouts from the key_inbox extra and opens the
 * local database if needed. It then loads all messages plus a phone map, reverses the list and
 * binds the adapter, with this activity as click listener. Map handling depends on the offmap
 * preference: 1 opens the offline map, -1 opens the Google Maps app, and any other value asks the
 * user and stores the answer.
 */
package com.zenleno.www.sms_panel;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.database.Db_handler;
import com.zenleno.www.database.Message;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MessageInboxActivity extends AppCompatActivity implements MessageInboxAdapter.ItemClickListener {

    private RecyclerView list;
    private List<Message> messages;

    private List<Message> allList;


    /**
     * Builds a new adapter over the already reversed messages and the phone map from the database.
     */
    private void setAdapter(HashMap<String,String> twoWay) {
        MessageInboxAdapter adapter = new MessageInboxAdapter(messages,twoWay);
        adapter.setClickListener(this);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setHasFixedSize(true);
        adapter.notifyDataSetChanged();
    }

    private void show_map(String data){
        if(App.sh.getInt("offmap", 0)==1){
            Intent intent=new Intent(this,OffMapActivity.class);
            intent.putExtra("data",data);
            startActivity(intent);
        }  else if(App.sh.getInt("offmap", 0)==-1){
            // The message text must have at least two lines. The first two lines go into the q
            // parameter in reverse order, so lines A and B give q=B,A.
            String[] latlng=data.split("\n");
            String strUri = "http://maps.google.com/maps?q="+latlng[1] + "," + latlng[0] + "&num=1&vpsrc=0&ie=UTF8&t=m&z=15";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
            // The explicit class name sends the URL to the Google Maps app instead of letting the
            // system choose a handler.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            startActivity(intent);
        } else {
            final Dialog dialog=new Dialog(this,R.style.Digtheme);
            dialog.setContentView(R.layout.dig_offmap);
            dialog.findViewById(R.id.online).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing online saves -1, so later taps skip this dialog and open Maps
                    // directly.
                    SharedPreferences.Editor ed=App.sh.edit();
                    ed.putInt("offmap",-1);
                    ed.apply();
                    String[] latlng=data.split("\n");
                    String strUri = "http://maps.google.com/maps?q="+latlng[1] + "," + latlng[0] + "&num=1&vpsrc=0&ie=UTF8&t=m&z=15";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.offline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores 1 before re-entering, so show_map goes straight to OffMapActivity
                    // instead of showing the dialog again.
                    dialog.dismiss();
                    SharedPreferences.Editor ed=App.sh.edit();
                    ed.putInt("offmap",1);
                    ed.apply();
                    show_map(data);
                }
            });

            dialog.show();
        }
    }

    @Override
    public void itemClick(Message message, int position) {
        // Only messages containing "Kmh" open a map; taps on other messages, or on one without a
        // body, do nothing.
        if(message.getMessage()!=null && message.getMessage().contains("Kmh")){
            show_map(message.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String keyInbox = bundle.getString("key_inbox", "");

            // The extra selects between the plain inbox layout and the BMW-themed one. Both
            // layouts must contain the list view found below.
            if (keyInbox.equals("staticCarTheme")) {
                setContentView(R.layout.activity_message_inbox);
            } else if(keyInbox.equals("CarBmwTheme")){
                setContentView(R.layout.activity_message_inbox_car_bmw);
            }
        }

        list = findViewById(R.id.list);
        Db_handler db_handler= new Db_handler(getApplicationContext());
        // open is checked first so that a handler that is already open is not opened again.
        if (!db_handler.open) {
            db_handler.open();
        }
        messages = db_handler.getAllMessage();
        HashMap<String,String> twoWay=db_handler.getPhone();
        // The list is reversed after loading, so the adapter shows messages in the opposite order
        // to getAllMessage.
        Collections.reverse(messages);
        setAdapter(twoWay);
    }
}
