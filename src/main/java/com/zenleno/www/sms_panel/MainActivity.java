/*
 * Sends alarm commands by SMS to a saved number chosen in a spinner, stores every sent and
 * received message through Db_handler, and shows each one as a card with the newest on top.
 * onStart reloads the saved numbers and starts a 20-second idle countdown; onResume binds the
 * incoming-SMS listener, registers the sent and delivery receivers, and rebuilds the cards from
 * the database unless call() cleared the static remake flag. Command buttons route through
 * add_message, which stores and sends. When the countdown runs out, a lock overlay blinks until it
 * is opened. The web panel button logs in over HTTP with Get_cars and opens a map panel.
 */
package com.zenleno.www.sms_panel;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.database.Db_handler;
import com.zenleno.www.database.Message;
import com.zenleno.www.utility.SettingHelper;
import com.zenleno.www.webservice.WebBase;
import com.zenleno.www.web_panel.PanelGoogleActivity;
import com.zenleno.www.web_panel.PanelOSMActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MainActivity extends AppCompatActivity {
	/**
	 * onResume creates both of these, and add_message hands them to sendTextMessage so that
	 * SentReceiver and DeliverReceiver learn how the send went.
	 */
	private PendingIntent sentPI;
	private PendingIntent deliveredPI;

	/**
	 * Thread running Timer. onStart replaces it, and so does the unlock button.
	 */
	private Thread timer;
	/**
	 * Target of every command. It stays null until onStart finds at least one saved number, which
	 * is why each command method checks it first.
	 */
	private String phone;
	/**
	 * Seconds left before the lock overlay appears. The Timer thread counts it down, and user
	 * actions on the UI thread set it back to 20.
	 */
	private int time_r = 20;
	/**
	 * Maps each saved number to its contact name from db_handler.getPhone(). A name of " " means
	 * there is no name, and the number is shown instead.
	 */
	private HashMap<String, String> map = new HashMap<>();
	/**
	 * Keys of map, in the same order as the spinner entries, so a spinner position indexes this
	 * list directly.
	 */
	private List<String> phones;
	/**
	 * Static, so it outlives a single instance. call() sets it false so that returning from the
	 * dialer skips the reload in onStart and onResume; onResume sets it back to true.
	 */
	private static boolean remake = true;
	private Db_handler db_handler;

	private final BroadcastReceiver sendBroadcastReceiver = new SentReceiver();
	private final BroadcastReceiver deliveryBroadcastReceiver = new DeliverReceiver();

	/**
	 * True selects Persian command texts and labels, false English. Nothing reassigns this private
	 * field.
	 */
	private boolean lang =true ;
	/**
	 * Set in onCreate. True selects the full layout and the inf_sms_ans card; false selects the
	 * simple-theme layouts.
	 */
	private boolean theme = true ;


	/**
	 * Builds one message card and puts it at the top of the container. With insert true it also
	 * stores the message, and for an outgoing message it sends the SMS and shows the sending
	 * indicator. The replay in onResume passes false, so nothing is stored or sent again. The two
	 * branches differ only in the card layout.
	 */
	private void add_message(final String message, final boolean received, final String rawPhone, boolean insert) {
		// Numbers are normalized to "0" plus their last ten digits, so "+989151234567" becomes
		// "09151234567". A number shorter than ten characters is kept as it is.
		String phone = rawPhone.length() < 10 ? rawPhone : "0" + rawPhone.substring(rawPhone.length() - 10);
		final ViewGroup linearLayout = findViewById(R.id.container);
		if (theme) {
			final View ans_card = getLayoutInflater().inflate(R.layout.inf_sms_ans, linearLayout, false);

			final TextView txtPhone = ans_card.findViewById(R.id.phone);
			final TextView txtMessage = ans_card.findViewById(R.id.sms_matn);
			// Stays " " for an unknown number, so the database gets the same placeholder that
			// getPhone uses for an unnamed contact.
			String name = " ";
			if (map.get(phone) == null) {
				txtPhone.setText(": " + phone);
			} else {
				name = map.get(phone);
				if (!name.equals(" ")) txtPhone.setText(map.get(phone) + " :");
				else txtPhone.setText(": " + phone);
			}
			if (insert) {
				db_handler.insertMessage(name, phone, message, received);
			}

			// Received messages are aligned to the start; sent ones keep the gravity set in the
			// layout.
			if (received) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) txtMessage.getLayoutParams();
				layoutParams.gravity = Gravity.START;
				txtMessage.setLayoutParams(layoutParams);
			}

			if (insert && !received) {
				SmsManager.getDefault().sendTextMessage(phone, null, message, sentPI, deliveredPI);
				findViewById(R.id.sending).setVisibility(View.VISIBLE);
			}
			txtMessage.setText(" " + message);
			// The tag keeps the raw text, so a long press copies the real message even after the
			// timer below has replaced the visible text with a map label.
			ans_card.setTag(message);
			ans_card.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("share", ans_card.getTag().toString());
					clipboard.setPrimaryClip(clip);
					Toast.makeText(MainActivity.this, "متن پیام در حافظه کپی شد", Toast.LENGTH_SHORT).show();
					return true;
				}
			});
			// Index 0 puts the newest card on top. During the replay in onResume, the last message
			// in getAllMessage's order therefore ends up first.
			linearLayout.addView(ans_card, 0);
			// After 2 seconds, a message containing "Kmh" counts as a location report: its text
			// becomes a map label and a tap opens show_map. Only a newly received report (insert
			// and received both true) opens the map by itself; replayed cards wait for a tap.
			CountDownTimer countDownTimer = new CountDownTimer(2000, 2000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					if (message.contains("Kmh")){
						if (!lang)
							txtMessage.setText("show on map");
						else txtMessage.setText(" نمایش روی نقشه");
						ans_card.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Without the storage permission, the tap only requests it, so the
								// user has to tap again once it is granted.
								if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
									ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
								else {show_map(message);}

							}
						});
						if (insert && received)
							show_map(message);
					}
				}
			};
			countDownTimer.start();
		} else {
			// Same steps as the branch above, using the simple-theme card layout.
			final View ans_card = getLayoutInflater().inflate(R.layout.inf_sms_ans2, linearLayout, false);
			final TextView txtMessage = ans_card.findViewById(R.id.sms_matn);
			final TextView txtPhone = ans_card.findViewById(R.id.phone);
			String name = " ";
			if (map.get(phone) == null) {
				txtPhone.setText(": " + phone);
			} else {
				name = map.get(phone);
				if (!name.equals(" ")) txtPhone.setText(map.get(phone) + " :");
				else txtPhone.setText(": " + phone);
			}
			if (insert) {
				db_handler.insertMessage(name, phone, message, received);
			}

			if (received) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) txtMessage.getLayoutParams();
				layoutParams.gravity = Gravity.START;
				txtMessage.setLayoutParams(layoutParams);
			}

			if (insert && !received) {
				SmsManager.getDefault().sendTextMessage(phone, null, message, sentPI, deliveredPI);
				findViewById(R.id.sending).setVisibility(View.VISIBLE);
			}
			txtMessage.setText(" " + message);
			ans_card.setTag(message);
			ans_card.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("share", ans_card.getTag().toString());
					clipboard.setPrimaryClip(clip);
					Toast.makeText(MainActivity.this, "متن پیام در حافظه کپی شد", Toast.LENGTH_SHORT).show();
					return true;
				}
			});
			linearLayout.addView(ans_card, 0);

			// Same two-second location check as in the first branch.
			new CountDownTimer(2000, 2000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					if (message.contains("Kmh")) {
						if (!lang)
							txtMessage.setText("show on map");
						else txtMessage.setText(" نمایش روی نقشه");
						ans_card.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
									ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
								else {
									show_map(message);
								}

							}
						});
						if (insert && received)
							show_map(message);
					}
				}
			}.start();
		}
	}

	/**
	 * Matches on the last ten digits only, so "+989151234567" and "09151234567" are equal. A
	 * string shorter than ten characters, such as a short code, never matches.
	 */
	private boolean search(String phone) {
		for (int i = 0; i < phones.size(); i++) {
			String loc = phones.get(i);
			// Both lengths are checked first because substring(length - 10) would throw on a
			// shorter string.
			if (loc.length() >= 10 && phone.length() >= 10 && loc.substring(loc.length() - 10).equals(phone.substring(phone.length() - 10)))
				return true;
		}
		return false;
	}

	/**
	 * Saved password, or an empty string when none is stored; Get_cars sends it.
	 */
	private String get_pass() {
		return App.sh.getString("pass", "");
	}

	/**
	 * Saved account phone number, which Get_cars sends along with the password.
	 */
	private String get_phone() {
		return App.sh.getString("phone", "0915");
	}
	/**
	 * The "offmap" preference picks the map. 1 opens OffMapActivity, which needs the storage
	 * permission, and -1 opens the Google Maps app. Any other value, including the unset 0, shows
	 * a dialog that saves the user's choice, so the question comes up only until one is made.
	 */
	private void show_map(final String message){
		if(App.sh.getInt("offmap",0)==1){
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			else {
				Intent intent = new Intent(MainActivity.this, OffMapActivity.class);
				intent.putExtra("data", message);
				startActivity(intent);
			}
		}
		else if (App.sh.getInt("offmap", 0) == -1) {
			// The first line is used as longitude and the second as latitude, because q= takes
			// "lat,lng". For "59.6\n36.3\n..." the query becomes q=36.3,59.6.
			String[] mess = message.split("\n");
			String uri = "http://maps.google.com/maps?q=" + mess[1] + "," + mess[0] + "&num=1&vpsrc=0&ie=UTF8&t=m&z=15";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			// Naming the Maps activity sends the intent straight to that app instead of showing a
			// chooser.
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(intent);
		}
		else {
			final Dialog dialog = new Dialog(this, R.style.Digtheme);
			dialog.setContentView(R.layout.dig_offmap);
			dialog.findViewById(R.id.online).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SharedPreferences.Editor editor = App.sh.edit();
					editor.putInt("offmap", -1);
					editor.apply();
					String[] mess = message.split("\n");
					String uri = "http://maps.google.com/maps?q=" + mess[1] + "," + mess[0] + "&num=1&vpsrc=0&ie=UTF8&t=m&z=15";
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
					startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.offline).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					SharedPreferences.Editor editor = App.sh.edit();
					editor.putInt("offmap", 1);
					editor.apply();
					// Once 1 is saved, this call goes into the offline branch.
					show_map(message);
				}
			});
			dialog.show();
		}
	}

	/**
	 * Runs anim on its own thread so the 100 ms gaps between the three views do not block the UI
	 * thread.
	 */
	private void repeate() {
		new Thread(new anim()).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any theme value other than SoftwareThemes.SimpleTheme, including the unset "", selects
		// the full layout.
		if (!App.sh.getString("theme", "").equals(SoftwareThemes.SimpleTheme)) {
			setContentView(R.layout.activity_main);
			theme = true ;
		}else {
			setContentView(R.layout.activity2_main);
			theme = false ;
		}

		// Opened here because onStart and onActivityResult close this handle before replacing it.
		db_handler = new Db_handler(getApplicationContext());
		if (!db_handler.open)
			db_handler.open();

		// Plays a ring sound on launch; the player is released once the sound ends.
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.ring);
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(MediaPlayer::release);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onPause already unregisters both receivers, and unregistering one that is not registered
		// throws IllegalArgumentException, which this catch swallows.
		try {
			unregisterReceiver(sendBroadcastReceiver);
			unregisterReceiver(deliveryBroadcastReceiver);
		} catch (Exception ignored) {
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Unbinding here means messages that arrive while the activity is stopped are not added to
		// it; onResume binds the listener again.
		db_handler.close();
		SMSBReceiver.unbindListener();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reopens the database and rebuilds the number list. The spinner shows each contact's
		// name, or its number when the name is " ".
		if (remake) {
			db_handler.close();
			db_handler = new Db_handler(getApplicationContext());
			if (!db_handler.open)
				db_handler.open();
			map = db_handler.getPhone();
			phones = new ArrayList<>();
			List<String> objects = new ArrayList<>();
			// phones and objects are filled in the same pass, so index i of both lists refers to
			// the same entry, in HashMap iteration order.
			for (String key : map.keySet()) {
				if (map.get(key).equals(" ")) objects.add(key);
				else
					objects.add(map.get(key));
				phones.add(key);
			}
			if (phones.size() > 0) {
				// The first number becomes the target, so commands work before the user picks
				// anything.
				phone = phones.get(0);
				Spinner spinner = findViewById(R.id.spinner);
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_txt, objects);
				arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
				spinner.setAdapter(arrayAdapter);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
						// Only the text before the first ":" is kept; a key with no colon is used
						// whole.
						String[] parts = phones.get(position).split(":");
						phone = parts[0];
						time_r = 20;
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
						time_r = 20;
					}
				});
			}

		}
		// Every start begins a fresh 20-second countdown on a new thread.
		time_r = 20;
		timer = new Thread(new Timer());
		timer.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides a sending indicator left on from before the pause, since its sent broadcast may
		// have come while the receivers were unregistered.
		View sending = findViewById(R.id.sending);
		if (sending.getVisibility() == View.VISIBLE) {
			sending.setVisibility(View.GONE);
		}
		// The listener only adds messages from numbers in the saved list. It is rebound on every
		// resume, because onStop unbinds it.
		SMSBReceiver.bindListener(new SmsListener() {
			@Override
			public void messageReceived(String messageText, String number) {
				if (search(number))
					add_message(messageText, true, number, true);
			}
		});

		// Both use request code 0, but their different actions keep them distinct.
		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same action.
		sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), PendingIntent.FLAG_UPDATE_CURRENT);
		deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), PendingIntent.FLAG_UPDATE_CURRENT);
		//---when the SMS has been sent---
		registerReceiver(sendBroadcastReceiver, new IntentFilter("SMS_SENT"));

		//---when the SMS has been delivered---
		registerReceiver(deliveryBroadcastReceiver, new IntentFilter("SMS_DELIVERED"));
		// Clears the container and replays every stored message without inserting or sending.
		if (remake) {
			List<Message> messages = db_handler.getAllMessage();
			ViewGroup container = findViewById(R.id.container);
			container.removeAllViews();
			for (int i = 0; i < messages.size(); i++) {
				Message message = messages.get(i);
				add_message(message.getMessage(), message.getRecd(), message.getPhone(), false);
			}
		}
		// Set back to true so that the next resume reloads, unless call() clears it again.
		remake = true;

	}


	/**
	 * Clears remake so the cards and the spinner choice survive the trip to the dialer.
	 * ACTION_DIAL only fills in the selected number; the user places the call.
	 */
	public void call(View v) {
		remake = false;
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.click);
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(MediaPlayer::release);
		if (phone == null)
			Toast.makeText(this, "Please add phone Number\nلطفا شماره اضافه کنید", Toast.LENGTH_SHORT).show();
		else {
			String tel = "tel:" + phone;
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(tel));
			startActivity(intent);
		}
	}

	/**
	 * Passes the selected number to Settings; phone may still be null here.
	 */
	public void go_setting(View v) {
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.click);
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(MediaPlayer::release);
		Intent intent = new Intent(this, Settings.class);
		intent.putExtra("phone", phone);
		startActivity(intent);
	}

	/**
	 * Opens the address returned by WebBase.url in a browser. Get_cars also calls this when the
	 * account has expired.
	 */
	public void go_site(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WebBase.url("http://www.panel.example")));
		startActivity(intent);
	}

	/**
	 * A stored phone of "000", or none at all, means no login, so LoginActivity opens. Otherwise
	 * Get_cars logs in with the saved phone and password.
	 */
	public void go_web_panel(View v) {
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.click);
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(MediaPlayer::release);
		if (App.sh.getString("phone", "000").equals("000"))
			startActivity(new Intent(this, LoginActivity.class));
		else
			new Get_cars().execute();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Interrupting ends the Timer thread without showing the lock. At 0 the thread has already
		// left its loop.
		if (timer != null && time_r > 0) {
			timer.interrupt();
		}
		try {
			unregisterReceiver(sendBroadcastReceiver);
			unregisterReceiver(deliveryBroadcastReceiver);
		} catch (Exception ignored) {
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (phone == null)
			Toast.makeText(this, "Please add phone Number\nلطفا شماره اضافه کنید", Toast.LENGTH_SHORT).show();
		else {
			// A fresh handle replaces the one onStart opened, which is closed first; add_message
			// below writes to it.
			db_handler.close();
			db_handler = new Db_handler(getApplicationContext());
			if (!db_handler.open)
				db_handler.open();
			switch (requestCode) {
				case 1: {
					if (resultCode != RESULT_CANCELED) {
						Bundle extras = data.getExtras();
						String result = extras.getString("result");
						add_message(result, false, phone, true);
					}
					break;
				}
			}
		}
	}

	/**
	 * The view's tag picks the command: "status" and "location" have their own texts, and any
	 * other tag sends the arming command. lang chooses the Persian or the English text.
	 */
	public void send_sms(final View view) {
		time_r = 20;
		if (phone == null) {
			Toast.makeText(this, "Please add phone Number\nلطفا شماره اضافه کنید", Toast.LENGTH_SHORT).show();
			return;
		}
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.click);
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(MediaPlayer::release);

		String command = "";
		if (lang) {
			switch (view.getTag().toString()) {
				case "status":
					command = "وضعیت";
					break;
				case "location":
					command = "موقعیت";
					break;
				default:
					command = "دزدگیر";
			}
		}else{
			switch (view.getTag().toString()) {
				case "status":
					command = "Status";
					break;
				case "location":
					command = "Gps";
					break;
				default:
					command = "Arm";
			}
		}
		add_message(command, false, phone, true);
	}

	/**
	 * The dialog's radio group picks one of three power commands. With nothing checked,
	 * getCheckedRadioButtonId returns -1, matches no case, and the dialog closes without sending.
	 */
	public void switchh(View v) {
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.click);
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(MediaPlayer::release);
		if (phone == null) {
			Toast.makeText(this, "Please add phone Number\nلطفا شماره اضافه کنید", Toast.LENGTH_SHORT).show();
			return;
		}
		time_r = 20;
		final Dialog dialog = new Dialog(this, R.style.Digtheme);
		dialog.setTitle("عملیات ویژه");
		if (lang)
			dialog.setContentView(R.layout.digswitch);
		else
			dialog.setContentView(R.layout.digswitch_eng);
		(dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MediaPlayer mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.click);
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(MediaPlayer::release);
				RadioGroup rg = dialog.findViewById(R.id.rg_khamoosh);
				switch (rg.getCheckedRadioButtonId()) {
					case R.id.roshan:
						if (lang)
							add_message("روشن", false, phone, true);
						else
							add_message("On", false, phone, true);
						break;
					case R.id.khamoosh1:
						if (lang)
							add_message("خاموش1", false, phone, true);
						else
							add_message("Off1", false, phone, true);
						break;
					case R.id.khamoosh2:
						if (lang)
							add_message("خاموش2", false, phone, true);
						else
							add_message("Off2", false, phone, true);
						break;

				}
				dialog.dismiss();
			}
		});

		(dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Sends a fixed camera command to the selected number.
	 */
	public void send_dorb(View v) {
		time_r = 20;
		if (phone == null) {
			Toast.makeText(this, "Please add phone Number\nلطفا شماره اضافه کنید", Toast.LENGTH_SHORT).show();
			return;
		}
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.click);
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(MediaPlayer::release);
		add_message("دوربین", false, phone, true);
	}

	/**
	 * Opens TarikhbegirActivity with request code 1; onActivityResult sends the text it returns.
	 */
	public void take_report(View v) {
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.click);
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(MediaPlayer::release);
		if (phone == null) {
			Toast.makeText(this, "Please add phone Number\nلطفا شماره اضافه کنید", Toast.LENGTH_SHORT).show();
			return;
		}
		time_r = 20;
		Intent intent = new Intent(MainActivity.this, TarikhbegirActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Hides the sending indicator, then shows the success toast for RESULT_OK and the failure
	 * toast for any other result code.
	 */
	public class SentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.sending).setVisibility(View.GONE);
				}
			});
			switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(MainActivity.this,
							" پیام ارسال شد", Toast.LENGTH_SHORT)
							.show();
					break;

				default:
					Toast.makeText(MainActivity.this,
							"خطا در ارسال پیامک", Toast.LENGTH_SHORT)
							.show();
					break;
			}
		}
	}

	/**
	 * This static accessor gives other classes access to the lock's blink.
	 */
	public static void startAnimations(MainActivity activity) {
		activity.repeate();
	}

	/**
	 * Counts time_r down once per second. When it reaches exactly 0, the lock overlay is shown and
	 * the blink starts. Starting from 20, this takes 20 sleeps, and any reset to 20 in the
	 * meantime restarts the count. An interrupt during sleep ends the thread with no lock.
	 */
	public class Timer implements Runnable {
		@Override
		public void run() {
			while (true) {
				--time_r;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				if (time_r == 0) {
					break;
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final View lock = findViewById(R.id.lock);
					lock.setVisibility(View.VISIBLE);
					startAnimations(MainActivity.this);
					// Opening the lock hides the overlay and starts a new 20-second countdown
					// thread in place of the finished one.
					findViewById(R.id.open_lock).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							lock.setVisibility(View.GONE);
							time_r = 20;
							timer.interrupt();
							timer = new Thread(new Timer());
							timer.start();
						}
					});
				}
			});
		}
	}


	/**
	 * Starts the blink on view1, view2 and view3, 100 ms apart, so it ripples across them. Each
	 * view gets its own Animation instance, so each runs on its own timing: 7 repeats, reversing
	 * on each repeat.
	 */
	public class anim implements Runnable {
		int i;

		@Override
		public void run() {
			Animation animation1 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.appear_disapear);
			animation1.setRepeatCount(7);
			animation1.setRepeatMode(Animation.REVERSE);
			Animation animation2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.appear_disapear);
			animation2.setRepeatCount(7);
			animation2.setRepeatMode(Animation.REVERSE);
			Animation animation3 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.appear_disapear);
			animation3.setRepeatCount(7);
			animation3.setRepeatMode(Animation.REVERSE);
			final List<Animation> animations = new ArrayList<>();
			animations.add(animation1);
			animations.add(animation2);
			animations.add(animation3);
			final List<View> views = new ArrayList<>();
			views.add(findViewById(R.id.view1));
			views.add(findViewById(R.id.view2));
			views.add(findViewById(R.id.view3));
			for (i = 0; i <= 2; i++) {
				// The posted task keeps its own index, because i has moved on when a busy UI
				// thread runs it.
				final int n = i;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						views.get(n).startAnimation(animations.get(n));
					}
				});
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shows a toast for RESULT_OK and for RESULT_CANCELED; any other result code shows nothing.
	 */
	public class DeliverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(getBaseContext(),
							"پیام دریافت شد", Toast.LENGTH_SHORT)
							.show();
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(getBaseContext(), "خطا در دریافت پیام",
							Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	/**
	 * Posts a JSON body holding "phone" and "pass" to the login endpoint and keeps the whole
	 * response. onPostExecute then reads its "success" field: "expired" opens the site, "true"
	 * opens a map panel, and any other value returns to LoginActivity.
	 */
	public class Get_cars
			extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog pdg;
		String reserve_result;

		@Override
		public Boolean doInBackground(Void... voids) {
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(WebBase.url("https://www.panel.example/api/log_in"));
				urlConnection = (HttpURLConnection) url.openConnection();

				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				// Redirects are not followed, so the body of a redirect response is what gets
				// parsed.
				urlConnection.setInstanceFollowRedirects(false);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type", "charset=UTF-8");
				urlConnection.setUseCaches(false);
				urlConnection.setConnectTimeout(5000);
				urlConnection.connect();

				final JSONObject jsonObject = new JSONObject();
				jsonObject.put("phone", get_phone());
				jsonObject.put("pass", get_pass());
				// The body is written after connect(). Asking for the output stream of a
				// connection that is already open is allowed.
				OutputStream outputStream = urlConnection.getOutputStream();
				outputStream.write(jsonObject.toString().getBytes("UTF-8"));
				outputStream.close();

				InputStream input = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				// Lines are joined with no separator, which leaves a JSON body intact.
				reserve_result = builder.toString();
				return true;
			} catch (IOException | JSONException e) {
				return false;
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			pdg = new ProgressDialog(MainActivity.this);
			pdg.setMessage("Please wait\nلطفا صبر کنید");
			pdg.show();
		}

		@Override
		public void onPostExecute(Boolean hamara) {
			super.onPostExecute(hamara);
			pdg.dismiss();
			// False means an IOException or JSONException occurred in the background.
			if (hamara) {
				try {
					JSONObject jo = new JSONObject(reserve_result);
					// getString throws JSONException when "success" is missing; the catch below
					// handles it by showing the connection-error toast.
					if (jo.getString("success").equals("expired")) {
						Toast.makeText(MainActivity.this, "تاریخ انقضای دستگاه شما به پایان رسیده است", Toast.LENGTH_SHORT).show();
						go_site(new View(MainActivity.this));
					}
					else if (jo.getString("success").equals("true")) {
						Toast.makeText(MainActivity.this, "خوش آمدید", Toast.LENGTH_SHORT).show();
						// The panels open the account LoginActivity last logged in.
						String dbPhone = SettingHelper.getString(MainActivity.this, "PANEL_USER_PHONE", "");
						// on_google_map picks the Google panel or the OSM panel; both get panel 0
						// and the stored account phone.
						if (App.sh.getBoolean("on_google_map", false))
							startActivity(new Intent(MainActivity.this, PanelGoogleActivity.class).putExtra("panel", 0).putExtra("db_phone", dbPhone));
						else
							startActivity(new Intent(MainActivity.this, PanelOSMActivity.class).putExtra("panel", 0).putExtra("db_phone", dbPhone));
					} else {
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
						Toast.makeText(MainActivity.this, "نام کاربری یا رمز عبور اشتباه است", Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					Toast.makeText(MainActivity.this, "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MainActivity.this, "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
			}

		}

	}
}
