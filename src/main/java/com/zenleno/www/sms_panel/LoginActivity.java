/*
 * Collects a country code, phone number and password, checks them locally, then sends them to the
 * login web service through Retrofit. On a successful reply it saves the account in the Room users
 * table and in preferences, then opens one of three map panels chosen by stored flags and
 * finishes. Error replies are handled by status: a 404 shows a blocking dialog that closes the
 * screen, while a 403 and other failures show a toast. showLoading swaps the login label for a
 * spinner while a request is pending, and every exit path swaps it back.
 */
package com.zenleno.www.sms_panel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenleno.www.App;
import com.zenleno.www.R;
import com.zenleno.www.model.LoginPanel;
import com.zenleno.www.room.Users;
import com.zenleno.www.room.UsersDAO;
import com.zenleno.www.room.UsersDbBuilder;
import com.zenleno.www.utility.SettingHelper;
import com.zenleno.www.utility.Utils;
import com.zenleno.www.web_panel.PanelGoogleActivity;
import com.zenleno.www.web_panel.PanelOSMActivity;
import com.zenleno.www.web_panel.PanelOSMOfflineActivity;
import com.zenleno.www.webservice.Web;
import com.zenleno.www.webservice.WebBase;
import com.zenleno.www.webservice.WebService;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

public class LoginActivity extends AppCompatActivity {
    /**
     * These views are bound in onCreate. inputCode holds the country code, which is put in front
     * of edPhone's digits to build the account phone.
     */
    EditText inputCode,edPass;
    EditText edPhone;
    LinearLayout lLogin;
    TextView txtLogin;
    ProgressBar progressLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
     inputCode=findViewById(R.id.code);
        edPhone=findViewById(R.id.phone);
        edPass=findViewById(R.id.pass);
        lLogin=findViewById(R.id.l_login);
        txtLogin=findViewById(R.id.txt_login);
        progressLogin=findViewById(R.id.progress_login);
        View imgHelpPhone = findViewById(R.id.img_help_phone);
        View imgHelpPass = findViewById(R.id.img_help_pass);
        // The caps are applied as input filters, so pasted text is cut as well: at most 5
        // characters of code and 11 of phone.
        inputCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        edPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        edPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // drop a leading zero from the phone number
                if(s.length()>1){
                    if(s.toString().startsWith("0")){
                        // setText fires this watcher again, so repeated leading zeros are removed
                        // one per pass: 0091 becomes 091, then 91. A lone 0 stays until a second
                        // character arrives, because the length check needs more than one.
                        edPhone.setText(s.toString().substring(1));
                        // Puts the cursor back at the end of the shortened text so typing
                        // continues after it.
                        edPhone.setSelection(edPhone.getText().length());
                    }
                }
            }
        });
        // Each help icon shows an HTML-formatted tooltip anchored above the icon itself.
        imgHelpPhone.setOnClickListener(v->{
            new SimpleTooltip.Builder(this)
                    .anchorView(v)
                    .text(Utils.fromHtml("شماره همراه<font color=#F1801B> “خودتان” </font>یا همان<font color=#F1801B> “مالک” </font>را وارد کنید. به طور مثال ۹۰۰۰۰۰۰۰۰۰"))
                    .gravity(Gravity.TOP)
                    .animated(true)
                    .transparentOverlay(false)
                    .build()
                    .show();
        });

        imgHelpPass.setOnClickListener(v->{
            new SimpleTooltip.Builder(this)
                    .anchorView(v)
                    .text(Utils.fromHtml("در صورت فراموشی کلمه عبور ارسال پیامک<font color=#F1801B> “رمز” </font>به شماره دستگاه یا<font color=#F1801B> “درخواست رمز جدید” </font>از تنظیمات اپلیکیشن."))
                    .gravity(Gravity.TOP)
                    .animated(true)
                    .transparentOverlay(false)
                    .build()
                    .show();
        });
        lLogin.setOnClickListener(v->{
            // checkPermission does no check of its own and only forwards to goToLogin, which
            // validates the fields before any request.
            checkPermission(v);
        });
    }
    private void checkPermission(View v) {

        goToLogin();
    }


    /**
     * This non-cancellable dialog is shown on a 404 reply. Its only button dismisses it and
     * finishes the login screen, so the user leaves this activity.
     */
    private void digError() {
        final Dialog dialog = new Dialog(this, R.style.Digtheme);
        dialog.setContentView(R.layout.dig_error_404);
        dialog.setCancelable(false);
        Button ok=dialog.findViewById(R.id.ok);
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        dialog.show();
    }

    /**
     * Checks the fields in order and stops at the first problem with a toast. The code needs at
     * least 2 characters, so +9 passes but + alone fails; the phone and the password need at least
     * one each. A request is made only when all three pass.
     */
    private void goToLogin() {
        if(inputCode.getText().toString().length()<2){
            Toast.makeText(this,"لطفا کد کشور را درست وارد کنید.",Toast.LENGTH_SHORT).show();
            return;
        }else if(edPhone.getText().toString().length()<1) {
            Toast.makeText(this,"لطفا شماره همراه را وارد کنید.",Toast.LENGTH_SHORT).show();
            return;
        }else if(edPass.getText().toString().length()<1) {
            Toast.makeText(this,"لطفا پسورد خود را وارد کنید.",Toast.LENGTH_SHORT).show();
            return;
        }else {
            loginPanel();
        }
    }
    /**
     * Inserts or updates the account row keyed by phone. An existing row gets type 0, the new
     * password and the server; otherwise a new row is inserted with the same values. It runs
     * synchronously inside the response callback, before the panel starts.
     */
    private void addToDB(String phone, String password,String urlServer){
        UsersDAO usersDAO= UsersDbBuilder.getInstance().getDatabase(this).getUsersDAO();
        Users user = usersDAO.getUserWithId(phone);
        if(user!=null&&user.getPhoneNumber().equals(phone)) {
            user.setType(0);
            user.setPassword(password);
            user.setUrlServer(urlServer);
            usersDAO.updateUsers(user);
        }else {
            user=new Users();
            user.setType(0);
            user.setPassword(password);
            user.setPhoneNumber(phone);
            user.setUrlServer(urlServer);
            usersDAO.insert(user);
        }
    }

    private void loginPanel() {
        // Loading is shown first, so every return below has to turn it off again.
        showLoading(true);
        // The account phone is a plain concatenation: code +98 and phone 9121234567 give
        // +989121234567. This same string is the login name, the Room key and the db_phone extra.
        String phone=inputCode.getText().toString()+edPhone.getText().toString();
        String pass=edPass.getText().toString();
        // This exact composed number is refused locally, before any network call.
        if(phone.equals("+989000000000")){
            Toast.makeText(this,"شما نمیتوانید با این شماره لاگین کنید.",Toast.LENGTH_SHORT).show();
            showLoading(false);
            return;
        }
        // The shared static base URL is set before the web service is obtained for this call.
        WebBase.baseUrl="https://server.example/";
        WebService webService= Web.getInstance().getWebService();
        webService.loginPanel(phone,pass).enqueue(new Callback<LoginPanel>() {
            @Override
            public void onResponse(Call<LoginPanel> call, Response<LoginPanel> response) {
                // 404 and 403 are checked before isSuccessful. Each one clears the loading state
                // and returns.
                if(response.code()==404){
                    digError();
                    showLoading(false);
                    return;
                }
                if(response.code()==403){
                    Toast.makeText(LoginActivity.this,"نام کاربری یا رمز عبور اشتباه است.",Toast.LENGTH_SHORT).show();
                    showLoading(false);
                    return;
                }
                if(response.isSuccessful()){
                    // Success needs a non-null body whose success field is the string true, and a
                    // non-null data object. Each case that fails shows the same generic error
                    // toast.
                    if(response.body()!=null&&response.body().getSuccess().equals("true")){
                        if(response.body().getData()!=null){
                            // The account is saved, PANEL_USER_PHONE and App.sh's phone and pass
                            // (read by MainActivity's web panel button) written before any panel
                            // starts.
                            addToDB(phone,pass,response.body().getData().getServer());
                            SettingHelper.putString(LoginActivity.this,"PANEL_USER_PHONE",phone);
                            App.sh.edit().putString("phone",phone).putString("pass",pass).apply();
                            Toast.makeText(LoginActivity.this,"خوش آمدید",Toast.LENGTH_SHORT).show();
                            showLoading(false);
                            // The panel choice mirrors AfterShortcut: Google map first, then
                            // offline OSM, else online OSM. Each panel gets panel 0 and the phone
                            // as db_phone, and then this screen finishes.
                            if(App.sh.getBoolean("on_google_map", false)){
                                Intent intent=new Intent(LoginActivity.this,PanelGoogleActivity.class);
                                intent.putExtra("panel",0);
                                intent.putExtra("db_phone",phone);
                                startActivity(intent);
                                finish();
                            } else if(App.sh.getBoolean("on_offline_map", false)){
                                Intent intent=new Intent(LoginActivity.this,PanelOSMOfflineActivity.class);
                                intent.putExtra("panel",0);
                                intent.putExtra("db_phone",phone);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent=new Intent(LoginActivity.this,PanelOSMActivity.class);
                                intent.putExtra("panel",0);
                                intent.putExtra("db_phone",phone);
                                startActivity(intent);
                                finish();
                            }
                        }else {
                            Toast.makeText(LoginActivity.this,"خطا در دریافت اطلاعات",Toast.LENGTH_SHORT).show();
                            showLoading(false);
                        }
                    }else {
                        Toast.makeText(LoginActivity.this,"خطا در دریافت اطلاعات",Toast.LENGTH_SHORT).show();
                        showLoading(false);
                    }
                }else {
                    Toast.makeText(LoginActivity.this,"خطا در دریافت اطلاعات",Toast.LENGTH_SHORT).show();
                    showLoading(false);
                }
            }

            @Override
            public void onFailure(Call<LoginPanel> call, Throwable t) {
                // Network or parsing failures share the generic error toast and restore the login
                // label.
                Toast.makeText(LoginActivity.this,"خطا در دریافت اطلاعات",Toast.LENGTH_SHORT).show();
                showLoading(false);
            }
        });

    }

    private void showLoading(boolean isLoading) {
        // The label and the spinner always have opposite visibility.
        txtLogin.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        progressLogin.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
