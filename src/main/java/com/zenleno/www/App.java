package com.zenleno.www;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class App extends Application {

    // The app's preferences, the same file "data" that the older screens read.
    public static SharedPreferences sh;

    @Override
    public void onCreate() {
        super.onCreate();
        sh = getSharedPreferences("data", Context.MODE_PRIVATE);
    }
}
