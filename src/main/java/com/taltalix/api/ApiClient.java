package com.taltalix.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taltalix.R;
import com.taltalix.utils.AppPreferences;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** Holds the Retrofit client for the school server at the signed-in host URL. */
public final class ApiClient {

    private static ApiClient instance;

    private final ApiService apiService;
    private final FileApi fileApi;

    private ApiClient(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                // answers reach the screens on the main thread, as on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        apiService = retrofit.create(ApiService.class);
        fileApi = retrofit.create(FileApi.class);
    }

    /** The client for {@link AppPreferences#getHostUrl}, or the default host before sign-in. */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            String host = AppPreferences.getHostUrl(context);
            if (TextUtils.isEmpty(host)) {
                host = context.getString(R.string.host_url);
            }
            instance = new ApiClient(host.endsWith("/") ? host : host + "/");
        }
        return instance;
    }

    /** Drops the client, so the next call builds one for the host then stored. */
    public void clear() {
        synchronized (ApiClient.class) {
            instance = null;
        }
    }

    public ApiService getApiService() {
        return apiService;
    }

    public FileApi getFileApi() {
        return fileApi;
    }
}
