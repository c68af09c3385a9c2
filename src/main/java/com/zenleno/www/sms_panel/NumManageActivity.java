/*
 * Screen for managing the stored phone entries, each with a name, number and theme, kept through
 * Db_handler. make_view rebuilds every row from the database on each onStart and after each add or
 * delete. Each row carries its record id as a tag on the row and on its edit and delete buttons.
 * The add and edit dialogs share makeSpinner, whose listener writes the chosen theme into the
 * shared tTheme field that insert or update then reads. A successful edit also stores the number
 * and theme in App.sh and opens the main screen that matches the theme.
 */
package com.zenleno.www.sms_panel;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.database.Db_handler;
import com.zenleno.www.database.PhoneSim;

import java.util.ArrayList;
import java.util.List;

public class NumManageActivity extends AppCompatActivity {


    /**
     * Replaced on each make_view call; edit listeners read it at click time, so they see the
     * latest list.
     */
    List<PhoneSim> phoneSims;
    /**
     * Theme key picked in the most recent dialog's spinner, empty when the first, placeholder
     * entry is selected; it is read when saving.
     */
    String tTheme = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_num_manage);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding here refreshes the list whenever the screen becomes visible again, such as on
        // return from another activity.
        make_view();
    }

    public void add_number(View view) {


        final Dialog dialog = new Dialog(NumManageActivity.this, R.style.Digtheme);
        dialog.setTitle("ثبت خودرو");
        dialog.setContentView(R.layout.dig_add_number);

        Spinner spinner;
        spinner = dialog.findViewById(R.id.spinner);
        // An empty theme keeps the placeholder entry selected, and only picking another entry sets
        // tTheme to a theme key.
        makeSpinner(spinner, "");

        dialog.findViewById(R.id.ok).setOnClickListener(v -> {

            EditText name = dialog.findViewById(R.id.name);
            EditText phone = dialog.findViewById(R.id.phone);
            // The six-character minimum is checked before spaces are removed, so "12 345" passes
            // with length 6 but is stored as the five characters "12345".
            if (phone.getText().toString().length() < 6) {
                Toast.makeText(NumManageActivity.this, "تعداد ارقام نادرست می باشد", Toast.LENGTH_SHORT).show();
                return;
            }

            Db_handler db = new Db_handler(NumManageActivity.this);
            db.open();
            db.insert(name.getText().toString(), phone.getText().toString().replaceAll(" ", ""), tTheme);
            db.close();
            dialog.dismiss();
            // Rebuilding shows the new entry at once, since onStart does not run again while this
            // screen stays visible.
            make_view();

        });

        dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());


        dialog.show();


    }

    public void get_back(View view) {
        finish();
    }

    /**
     * Converts a fixed 150 dp to pixels for the current screen density, e.g. 300 px at density
     * 2.0; this is the full width of a row's button area.
     */
    private int dptopx() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                150, getResources().getDisplayMetrics());
    }

    private void make_view() {
        final ViewGroup insertionPoint = findViewById(R.id.container);
        // Clearing first keeps rows from piling up, because this method runs on each onStart and
        // after each change.
        insertionPoint.removeAllViews();
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Db_handler db_handler = new Db_handler(getApplicationContext());
        db_handler.open();
        phoneSims = db_handler.getAll();
        db_handler.close();
        for (int index = 0; index < phoneSims.size(); index++) {
            final View row = inflater.inflate(R.layout.inf_numbers, insertionPoint, false);
            TextView tvname = row.findViewById(R.id.name);
            TextView tvphone = row.findViewById(R.id.phone);
            final ViewGroup btnlayout = row.findViewById(R.id.button_container);
            TextView edit = row.findViewById(R.id.edit);
            TextView delete = row.findViewById(R.id.delete);
            if (phoneSims.get(index).getName().isEmpty()) {
                tvname.setText("بدون نام");
            } else {
                tvname.setText(phoneSims.get(index).getName());
            }
            tvphone.setText(phoneSims.get(index).getPhone());
            delete.setTag(phoneSims.get(index).getId());
            edit.setTag(phoneSims.get(index).getId());
            row.setTag(phoneSims.get(index).getId());
            // With a single entry its delete button is hidden, so this screen cannot remove the
            // last remaining entry.
            if (phoneSims.size() == 1) {
                delete.setVisibility(View.GONE);
            } else {
                delete.setVisibility(View.VISIBLE);
            }
            // Copied into an effectively final variable so the edit listener can look up this
            // row's entry later.
            final int i = index;
            delete.setOnClickListener(v -> {
                final Dialog dialog = new Dialog(NumManageActivity.this, R.style.Digtheme);
                dialog.setTitle("حذف شماره");
                dialog.setContentView(R.layout.dig_delete);

                dialog.findViewById(R.id.ok).setOnClickListener(okButton -> {
                    // The id comes from the tag set while building the row, not from the list, and
                    // is cast to String; an empty or missing id stops with a toast.
                    String id = (String) delete.getTag();
                    if (id == null || id.isEmpty()) {
                        Toast.makeText(NumManageActivity.this, "خطا: آیتم نامعتبر است.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Db_handler db = new Db_handler(NumManageActivity.this);
                    db.open();
                    db.delete(id);
                    db.close();
                    dialog.dismiss();
                    // Rebuilding also re-evaluates whether delete buttons are shown; for example,
                    // going from two entries to one hides the delete button on the remaining
                    // entry.
                    make_view();

                });

                dialog.findViewById(R.id.cancel).setOnClickListener(cancelButton -> dialog.dismiss());

                dialog.show();

            });
            edit.setOnClickListener(v -> {
                final Dialog dialog = new Dialog(NumManageActivity.this, R.style.Digtheme);
                dialog.setTitle("ثبت خودرو");
                dialog.setContentView(R.layout.dig_add_number);

                EditText name = dialog.findViewById(R.id.name);
                EditText phone = dialog.findViewById(R.id.phone);


                Spinner spinner;
                spinner = dialog.findViewById(R.id.spinner);
                // Preselects the spinner entry that matches the stored theme, so that saving
                // without changing it keeps the same theme.
                makeSpinner(spinner, phoneSims.get(i).getTheme());


                // The placeholder shown for an unnamed entry is not copied into the name field, so
                // saving stores an empty name rather than the placeholder.
                if (!"بدون نام".contentEquals(tvname.getText())) {
                    name.setText(tvname.getText());
                }
                phone.setText(tvphone.getText());


                dialog.findViewById(R.id.ok).setOnClickListener(okButton -> {

                    // Same six-character check as in add_number, applied before spaces are
                    // removed.
                    if (phone.getText().toString().length() < 6) {
                        Toast.makeText(NumManageActivity.this, "تعداد ارقام نادرست می باشد", Toast.LENGTH_SHORT).show();
                        return;
                    }


                    String id = (String) edit.getTag();
                    if (id == null || id.isEmpty()) {
                        Toast.makeText(NumManageActivity.this, "خطا: آیتم نامعتبر است.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Db_handler db = new Db_handler(NumManageActivity.this);
                    db.open();
                    db.update(name.getText().toString(), phone.getText().toString().replaceAll(" ", ""), id, tTheme);
                    db.close();
                    dialog.dismiss();


                    // After the update, the edited number becomes the active one in App.sh, and
                    // the main screen for its theme opens with FLAG_ACTIVITY_CLEAR_TOP, which
                    // clears the activities above an existing instance of it on the stack.
                    final SharedPreferences.Editor editor = App.sh.edit();

                    switch (tTheme) {
                        case SoftwareThemes.MotorcycleTheme:
                            editor.putString("number_sp", phone.getText().toString().replaceAll(" ", ""));
                            editor.putString("theme", SoftwareThemes.MotorcycleTheme);
                            editor.apply();
                            startActivity(new Intent(NumManageActivity.this, MainMotorcycleActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        case SoftwareThemes.CarTheme:
                            editor.putString("number_sp", phone.getText().toString().replaceAll(" ", ""));
                            editor.putString("theme", SoftwareThemes.CarTheme);
                            editor.apply();
                            startActivity(new Intent(NumManageActivity.this, MainCarActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        case SoftwareThemes.CarBmwTheme:
                            editor.putString("number_sp", phone.getText().toString().replaceAll(" ", ""));
                            editor.putString("theme", SoftwareThemes.CarBmwTheme);
                            editor.apply();
                            startActivity(new Intent(NumManageActivity.this, MainCarBmwActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        // An empty or unknown theme writes only the number, leaves the stored
                        // theme key unchanged and opens MainDGActivity.
                        default:
                            editor.putString("number_sp", phone.getText().toString().replaceAll(" ", ""));
                            editor.apply();
                            startActivity(new Intent(NumManageActivity.this, MainDGActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                    }


                });

                dialog.findViewById(R.id.cancel).setOnClickListener(cancelButton -> dialog.dismiss());

                dialog.show();

            });
            row.setOnClickListener(v -> {
                ValueAnimator valueAnimator;
                // The tag records the panel state: "closed" opens it from 0 to the full width,
                // while any other tag, including none, closes it; each run takes 500 ms.
                if ("closed".equals(btnlayout.getTag())) {
                    valueAnimator = ValueAnimator.ofInt(0, dptopx());
                    valueAnimator.setDuration(500);
                    btnlayout.setTag("open");
                } else {
                    valueAnimator = ValueAnimator.ofInt(dptopx(), 0);
                    valueAnimator.setDuration(500);
                    btnlayout.setTag("closed");
                }
                // The cast assumes the button area sits in a LinearLayout; each animation frame
                // writes the new width back through these params so the layout updates.
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnlayout.getLayoutParams();
                valueAnimator.addUpdateListener(animation -> {
                    layoutParams.width = (Integer) animation.getAnimatedValue();
                    btnlayout.setLayoutParams(layoutParams);
                });
                valueAnimator.start();
            });
            insertionPoint.addView(row);
        }
    }

    private void makeSpinner(Spinner spinner, String theme) {

        List<String> categories = new ArrayList<>();
        categories.add("انتخاب تم");
        categories.add("طلایی");
        categories.add("خودرو");
        categories.add("موتور سیکلت");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_txt, categories);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        // Selection indexes follow the order of categories above: CarTheme is the second entry,
        // CarBmwTheme the third and MotorcycleTheme the fourth, and any other theme keeps the
        // placeholder.
        if (theme != null && !theme.isEmpty()) {
            switch (theme) {
                case SoftwareThemes.CarTheme:
                    spinner.setSelection(1);
                    break;
                case SoftwareThemes.CarBmwTheme:
                    spinner.setSelection(2);
                    break;
                case SoftwareThemes.MotorcycleTheme:
                    spinner.setSelection(3);
                    break;
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen label back to a theme key by its text, the inverse of the
                // selection switch above; the placeholder maps to an empty theme.
                String selectedItem = spinner.getSelectedItem().toString();

                if (selectedItem.equals("طلایی")) {
                    tTheme = SoftwareThemes.CarTheme;
                } else if (selectedItem.equals("خودرو")) {
                    tTheme = SoftwareThemes.CarBmwTheme;
                } else if (selectedItem.equals("موتور سیکلت")) {
                    tTheme = SoftwareThemes.MotorcycleTheme;
                } else {
                    tTheme = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
}
