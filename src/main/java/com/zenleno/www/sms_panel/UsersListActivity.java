package com.zenleno.www.sms_panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.room.Users;
import com.zenleno.www.room.UsersDbBuilder;
import com.zenleno.www.web_panel.PanelGoogleActivity;
import com.zenleno.www.web_panel.PanelOSMActivity;
import com.zenleno.www.web_panel.PanelOSMOfflineActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved web-panel accounts. A tapped account opens the panel of the chosen map, as
 * LoginActivity does after a login (panel 1 for the test panel, as Settings does); the button
 * opens LoginActivity to add another account.
 */
public class UsersListActivity extends AppCompatActivity {
    private List<Users> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);
        ListView list = findViewById(R.id.list_users);
        users = UsersDbBuilder.getInstance().getDatabase(this).getUsersDAO().getUsers();
        List<String> labels = new ArrayList<>();
        for (Users user : users) {
            // The name column came in with database version 2 and may be empty.
            if (user.getName() == null || user.getName().isEmpty())
                labels.add(user.getPhoneNumber());
            else
                labels.add(user.getName() + "\n" + user.getPhoneNumber());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> openPanel(users.get(position)));
    }

    private void openPanel(Users user) {
        Intent intent;
        if (App.sh.getBoolean("on_google_map", false))
            intent = new Intent(this, PanelGoogleActivity.class);
        else if (App.sh.getBoolean("on_offline_map", false))
            intent = new Intent(this, PanelOSMOfflineActivity.class);
        else
            intent = new Intent(this, PanelOSMActivity.class);
        intent.putExtra("panel", user.isTestPanel() ? 1 : 0);
        intent.putExtra("db_phone", user.getPhoneNumber());
        startActivity(intent);
        finish();
    }

    public void add_account(View view) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
