package com.zenleno.www.chat;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenleno.www.R;
import com.zenleno.www.model.Chat;
import com.zenleno.www.webservice.Web;
import com.zenleno.www.webservice.WebBase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Support chat: asks the admin host for the chat code (as MainMotorcycleActivity does before it
 * shows the chat icon) and loads that code's chat page from the admin host in a WebView. Without
 * a code it tells the user and closes.
 */
public class ConversationSupportActivity extends AppCompatActivity {

    private WebView webChat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_support);
        webChat = findViewById(R.id.web_chat);
        webChat.getSettings().setJavaScriptEnabled(true);
        webChat.setWebViewClient(new WebViewClient());

        // Same temporary host switch as in MainMotorcycleActivity.checkChat, undone in both
        // callbacks.
        WebBase.baseUrl = "https://admin.smspanel.example/";
        Web.getInstance()
                .getWebService()
                .checkChat()
                .enqueue(new Callback<Chat>() {
                    @Override
                    public void onResponse(Call<Chat> call, Response<Chat> response) {
                        WebBase.baseUrl = "https://smspanel.example/";
                        if (response.isSuccessful() && response.body() != null && !TextUtils.isEmpty(response.body().getCode())) {
                            webChat.loadUrl(WebBase.url("https://admin.smspanel.example/chat?code=" + Uri.encode(response.body().getCode())));
                        } else {
                            closeChat();
                        }
                    }

                    @Override
                    public void onFailure(Call<Chat> call, Throwable t) {
                        WebBase.baseUrl = "https://smspanel.example/";
                        closeChat();
                    }
                });
    }

    private void closeChat() {
        Toast.makeText(this, R.string.chat_unavailable, Toast.LENGTH_LONG).show();
        finish();
    }
}
