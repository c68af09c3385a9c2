package com.zenleno.www.webservice;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the web panel. The service is built from the current WebBase.baseUrl on
 * every call, since callers switch hosts between calls.
 */
public class Web {

    private static Web instance;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized Web getInstance() {
        if (instance == null) {
            instance = new Web();
        }
        return instance;
    }

    public WebService getWebService() {
        return new Retrofit.Builder()
                .baseUrl(WebBase.url(WebBase.baseUrl))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // callbacks run on the main thread, as Retrofit does by itself on a device
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build()
                .create(WebService.class);
    }

    /**
     * Drops the client and its open connections; the next getInstance builds a new one.
     */
    public void release() {
        client.connectionPool().evictAll();
        synchronized (Web.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
