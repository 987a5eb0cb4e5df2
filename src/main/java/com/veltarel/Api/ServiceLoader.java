/*
 * Holds one process-wide Retrofit instance built with 20-second connect, read and write timeouts
 * and a Gson converter. createService builds AppService-style clients from it. recreate replaces
 * the instance with a new base URL, which affects only services created afterwards.
 */
package com.veltarel.Api;

import com.veltarel.VeltaRelApplication;
import com.veltarel.util.Util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * loads service from base url
 */
public class ServiceLoader {

    private static OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private static Retrofit retrofit;

    static {
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        // The base URL is read from Util once, when the class is first loaded. Retrofit rejects a
        // base URL that does not end with "/".
        retrofit = new Retrofit.Builder().baseUrl(Util.getBaseUrl(VeltaRelApplication.getAppContext())).client(builder.build()).addConverterFactory(GsonConverterFactory.create()).build();
    }


    public static <X> X createService(Class apiService) {
        return (X) retrofit.create(apiService);

    }

    /**
     * Builds a fresh client from the shared builder. Services created before this call keep the
     * old base URL.
     */
    public static void recreate(String url) {
        retrofit = new Retrofit.Builder().baseUrl(url).client(builder.build()).addConverterFactory(GsonConverterFactory.create()).build();

    }
}
