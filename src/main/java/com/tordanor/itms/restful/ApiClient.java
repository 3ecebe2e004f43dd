/*
 * Lazily builds and caches Retrofit instances for the app's web calls, one per call group, all
 * with the same base URL and Gson JSON conversion. Each getter builds its instance on first use
 * and returns that same instance afterwards, independent of the other getters. The base URL comes
 * from the system property itms.api.url and falls back to a fixed host.
 */
package com.tordanor.itms.restful;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Each field stays null until its own getter first runs; after that, the getter never rebuilds
     * it.
     */
    private static Retrofit mRetrofitUploadImg = null;
    private static Retrofit mRetrofitUploadImgSign = null;
    private static Retrofit mRetrofitUser = null;
    private static Retrofit mRetrofitLoadData = null;
    private static Retrofit mRetrofitUploadStatus = null;
    private static Retrofit mRetrofitUpdateCrStatus = null;
    private static Retrofit mRetrofitGetCtrlData = null;

    public static Retrofit UploadImg() {
        if (mRetrofitUploadImg == null){
            // The property is read only at this first build, so setting it later does not change
            // an instance already built. The endpoint paths in ApiInterface start with a slash, so
            // Retrofit resolves them from the host root and ignores any path in the base URL.
            mRetrofitUploadImg = new Retrofit.Builder()
                    .baseUrl(System.getProperty("itms.api.url", "https://apps.fleet-portal.example"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mRetrofitUploadImg;
    }

    public static Retrofit UploadImgSign() {
        if (mRetrofitUploadImgSign == null){
            mRetrofitUploadImgSign = new Retrofit.Builder()
                    .baseUrl(System.getProperty("itms.api.url", "https://apps.fleet-portal.example"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mRetrofitUploadImgSign;
    }

    public static Retrofit getUsers() {
        if (mRetrofitUser == null) {
            // Retrofit's baseUrl rejects a string that is not a valid HTTP or HTTPS URL with an
            // IllegalArgumentException, so a bad property value fails here, on the first call of
            // this getter.
            mRetrofitUser = new Retrofit.Builder()
                    .baseUrl(System.getProperty("itms.api.url", "https://apps.fleet-portal.example"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mRetrofitUser;
    }

    public static Retrofit getInvData() {
        if (mRetrofitLoadData == null) {
            mRetrofitLoadData = new Retrofit.Builder()
                    .baseUrl(System.getProperty("itms.api.url", "https://apps.fleet-portal.example"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mRetrofitLoadData;
    }

    public static Retrofit uploadStatus() {
        if (mRetrofitUploadStatus == null) {
            mRetrofitUploadStatus = new Retrofit.Builder()
                    .baseUrl(System.getProperty("itms.api.url", "https://apps.fleet-portal.example"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mRetrofitUploadStatus;
    }

    public static Retrofit updateCrStatus() {
        if (mRetrofitUpdateCrStatus == null) {
            mRetrofitUpdateCrStatus = new Retrofit.Builder()
                    .baseUrl(System.getProperty("itms.api.url", "https://apps.fleet-portal.example"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mRetrofitUpdateCrStatus;
    }

    public static Retrofit getCtrldata() {
        if (mRetrofitGetCtrlData == null) {
            mRetrofitGetCtrlData = new Retrofit.Builder()
                    .baseUrl(System.getProperty("itms.api.url", "https://apps.fleet-portal.example"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return mRetrofitGetCtrlData;
    }
}
