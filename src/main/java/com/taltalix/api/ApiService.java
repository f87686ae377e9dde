/*
 * Declares the school server's endpoints as Retrofit calls, which ApiClient turns into an
 * implementation bound to the stored host URL. The methods differ only in their path: the caller
 * builds the JSON body, passes the token and gets back a Call, and nothing is sent until that Call
 * is executed or enqueued. The Gson converter writes the bodies and reads the answers, since the
 * scalars converter registered first in ApiClient handles only strings and primitives.
 */
package com.taltalix.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The school server's JSON API. Every call posts a JSON object to {@code api/<name>} with the
 * signed-in user's token in the {@code Authorization} header and answers a JSON object whose
 * {@code Status} is "Success" when the call did its work, else {@code Message} says why.
 */
public interface ApiService {

    /**
     * One constant names the header for every method, so renaming it here changes the header that
     * all calls send.
     */
    String AUTH = "Authorization";

    /**
     * Retrofit requires a base URL that has a path to end in a slash, which ApiClient ensures.
     * This path has no leading slash, so it is added after the base URL's path instead of
     * replacing it.
     */
    @POST("api/addComment")
    Call<JsonObject> addComment(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/approveWork")
    Call<JsonObject> approveWork(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/changePassword")
    Call<JsonObject> changePassword(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/createNotice")
    Call<JsonObject> createNotice(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/deleteComment")
    Call<JsonObject> deleteComment(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/deleteNotice")
    Call<JsonObject> deleteNotice(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/deleteSubComment")
    Call<JsonObject> deleteSubComment(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/deleteWork")
    Call<JsonObject> deleteWork(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/downloadReport")
    Call<JsonObject> downloadReport(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/enableComments")
    Call<JsonObject> enableComments(@Header(AUTH) String auth, @Body JsonObject body);

    /**
     * Only POST is used, even for the get calls, so every query travels in the JSON body rather
     * than in the URL.
     */
    @POST("api/getClassList")
    Call<JsonObject> getClassList(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getClassResults")
    Call<JsonObject> getClassResults(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getClassResultsForTerm")
    Call<JsonObject> getClassResultsForTerm(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getComments")
    Call<JsonObject> getComments(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getDashboard")
    Call<JsonObject> getDashboard(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getDayReport")
    Call<JsonObject> getDayReport(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getFreeTeachers")
    Call<JsonObject> getFreeTeachers(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getNoticeDetail")
    Call<JsonObject> getNoticeDetail(@Header(AUTH) String auth, @Body JsonObject body);

    /**
     * getNotices, getNoticesById and getNoticesByUser share one signature and differ only in their
     * path; which body fields each one reads is decided by the server.
     */
    @POST("api/getNotices")
    Call<JsonObject> getNotices(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getNoticesById")
    Call<JsonObject> getNoticesById(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getNoticesByUser")
    Call<JsonObject> getNoticesByUser(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getNotifications")
    Call<JsonObject> getNotifications(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getPreviousWorks")
    Call<JsonObject> getPreviousWorks(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getStaff")
    Call<JsonObject> getStaff(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getStudentList")
    Call<JsonObject> getStudentList(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getStudentResults")
    Call<JsonObject> getStudentResults(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getStudentResultsForTerm")
    Call<JsonObject> getStudentResultsForTerm(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getStudentSubjects")
    Call<JsonObject> getStudentSubjects(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getSubjects")
    Call<JsonObject> getSubjects(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getTeacherClassList")
    Call<JsonObject> getTeacherClassList(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getTeachers")
    Call<JsonObject> getTeachers(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getTimeTable")
    Call<JsonObject> getTimeTable(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getTripStatus")
    Call<JsonObject> getTripStatus(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getWorkDetail")
    Call<JsonObject> getWorkDetail(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/getWorks")
    Call<JsonObject> getWorks(@Header(AUTH) String auth, @Body JsonObject body);

    /**
     * Login also takes the header; Retrofit leaves out a header whose value is null, so a caller
     * that has no token yet can pass null.
     */
    @POST("api/login")
    Call<JsonObject> login(@Header(AUTH) String auth, @Body JsonObject body);

    /**
     * As with every call here, the answer is read as a JsonObject; a reply that is not a JSON
     * object fails in the converter and reaches onFailure, not onResponse.
     */
    @POST("api/logout")
    Call<JsonObject> logout(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/markNoticeSeen")
    Call<JsonObject> markNoticeSeen(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/markNotificationRead")
    Call<JsonObject> markNotificationRead(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/markWorkSeen")
    Call<JsonObject> markWorkSeen(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/rejectWork")
    Call<JsonObject> rejectWork(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/searchStudents")
    Call<JsonObject> searchStudents(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/submitQrCode")
    Call<JsonObject> submitQrCode(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/updateFcmToken")
    Call<JsonObject> updateFcmToken(@Header(AUTH) String auth, @Body JsonObject body);

    @POST("api/updateWorkDescription")
    Call<JsonObject> updateWorkDescription(@Header(AUTH) String auth, @Body JsonObject body);
}
