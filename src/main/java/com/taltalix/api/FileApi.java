package com.taltalix.api;

import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Url;

/** The server's file calls, which go without the auth header: audio URLs and uploads. */
public interface FileApi {

    /** {@code FileName}, {@code SchoolCode} → {@code Message}: the URL that plays the file. */
    @POST("api/getAudioUrl")
    Call<JsonObject> getAudioUrl(@Body JsonObject body);

    /** {@code FileName}, {@code SchoolCode} → {@code Message}: the URL to put the recording to. */
    @POST("api/getAudioUploadUrl")
    Call<JsonObject> getAudioUploadUrl(@Body JsonObject body);

    @PUT
    Call<Void> uploadAudio(@Url String url, @Body RequestBody audio);

    /** Stores the {@code files[]} parts and answers their stored paths, comma-separated. */
    @Multipart
    @POST("api/uploadFiles")
    Call<String> uploadFiles(@Part("schoolid") RequestBody schoolId, @Part("schoolcode") RequestBody schoolCode,
                             @Part List<MultipartBody.Part> files);
}
