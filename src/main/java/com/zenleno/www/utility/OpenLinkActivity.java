/*
 * Opens a map point taken from a link in the launching intent's data, either in OffMapActivity or
 * in the Google Maps app. onCreate strips one of two known link prefixes, reads two
 * comma-separated values from the query, stores them in message and calls showMap. The int
 * "offmap" in App.sh picks the route: 1 opens OffMapActivity, -1 opens Google Maps, and any other
 * value shows a dialog whose buttons store 1 or -1 for later launches. onRequestPermissionsResult
 * also opens OffMapActivity with the same message.
 */
package com.zenleno.www.utility;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.sms_panel.OffMapActivity;

public class OpenLinkActivity extends AppCompatActivity {


    /**
     * Newline-separated text built in onCreate: the second query value, then the first, then three
     * lines each holding a single space; showMap and onRequestPermissionsResult read it.
     */
    String message;

    /**
     * Re-runs the route choice on the given activity; the offline button calls it after storing 1.
     */
    public static void reloadMap(OpenLinkActivity activity) {
        activity.showMap();
    }

    private void showMap() {


        if (App.sh.getInt("offmap", 0) == 1) {

            Intent mapIntent = new Intent(this, OffMapActivity.class);

            mapIntent.putExtra("data", message);
            startActivity(mapIntent);
            finish();
        } else if (App.sh.getInt("offmap", 0) == -1) {

            // The two lines are swapped back, so for the link q=35.7,51.4 message starts
            // "51.4\n35.7" and the URL again reads q=35.7,51.4.
            String[] data = message.split("\n");

            String url = "http://maps.google.com/maps?q=" + data[1] + "," + data[0] + "&num=1&vpsrc=0&ie=UTF8&t=m&z=15";

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(url));
            // Setting the class name sends the view intent to the Google Maps activity rather than
            // to any other handler of the URL.
            intent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            startActivity(intent);
            finish();
        } else {
            final Dialog dialog = new Dialog(OpenLinkActivity.this, R.style.Digtheme);
            dialog.setContentView(R.layout.dig_offmap);

            dialog.findViewById(R.id.online).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = App.sh.edit();
                    // Storing -1 makes later launches go straight to Google Maps without the
                    // dialog.
                    editor.putInt("offmap", -1);
                    editor.apply();

                    String[] data = message.split("\n");

                    String url = "http://maps.google.com/maps?q=" + data[1] + "," + data[0] + "&num=1&vpsrc=0&ie=UTF8&t=m&z=15";

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(url));
                    intent.setClassName("com.google.android.apps.maps",
                            "com.google.android.maps.MapsActivity");
                    startActivity(intent);

                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.offline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    SharedPreferences.Editor editor = App.sh.edit();
                    editor.putInt("offmap", 1);
                    editor.apply();
                    // apply() updates the in-memory preferences at once, so the re-entered
                    // showMap already reads 1 and takes the offline branch.
                    reloadMap(OpenLinkActivity.this);


                }
            });

            dialog.show();
        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Uri data = getIntent().getData();

        if (data != null) {
            String link = data.toString();

            // Each known prefix is removed along with its "q=", leaving the query value at the
            // start; a link with any other prefix is split as it stands.
            if (link.startsWith("https://maps.google.com/maps?q")) {
                link = link.replace("https://maps.google.com/maps?q=", "");
            } else if (link.startsWith("http://maps.smspanel.example/maps?q")) {
                link = link.replace("http://maps.smspanel.example/maps?q=", "");
            }
            // Only the part before the first '&' is kept. Without a comma in it, such as a place
            // name, there is no point to show and the activity just closes.
            String linkParts[] = link.split("&");

            String query = linkParts[0];
            String coordinates[] = query.split(",");
            if (coordinates.length < 2) {
                finish();
                return;
            }
            message = coordinates[1] + "\n" + coordinates[0] + "\n" + " \n" + " \n" + " ";


            // A stored 1 makes showMap skip the dialog and open OffMapActivity, now and on later
            // launches.
            if (Utils.hasOfflineMap(OpenLinkActivity.this)) {

                SharedPreferences.Editor editor = App.sh.edit();
                editor.putInt("offmap", 1);
                editor.apply();


            }


            showMap();


        }
    }


    /**
     * Whatever the request code, a grant of the first permission opens OffMapActivity with the
     * current message and closes this activity; a denial leaves it open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers empty results
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Intent mapIntent = new Intent(this, OffMapActivity.class);

            mapIntent.putExtra("data", message);
            startActivity(mapIntent);
            finish();
        }
    }
}
