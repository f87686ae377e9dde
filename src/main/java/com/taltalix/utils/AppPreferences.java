/*
 * Keeps the app's session, identity, link and feature-switch values as key/value pairs in the
 * default shared-preferences file. Each static setter and getter reopens that file from the passed
 * Context. Each setter writes one key and calls commit(), so the write reaches disk before it
 * returns, and several setters in a row make several separate writes rather than one batch.
 * Getters fall back to a per-key default when the key is missing, which is what callers see on
 * first run and after resetAppData. resetAppData empties six content-provider tables and all keys,
 * then writes the saved "pref_fcm" value back.
 */
package com.taltalix.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.taltalix.db.ContentTableE;
import com.taltalix.db.StartupInfoTable;
import com.taltalix.db.ContentTableG;
import com.taltalix.db.ContentTableH;
import com.taltalix.db.SchoolInfoTable;
import com.taltalix.db.ContentTableJ;

/**
 * Holds no state of its own: each call goes straight to the shared-preferences store, so a value
 * set from one screen is seen by any later getter that uses the same key.
 */
public class AppPreferences {
    /**
     * Defaults to true, so before any setCurrentSession call, and again after resetAppData, the
     * app is treated as being in the current session.
     */
    public static boolean isCurrentSession(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_current_session", true);
    }

    /**
     * Uses the boolean key "pref_is_current_session", while getCurrentSession reads the separate
     * string key "pref_current_session", so this setter does not change what getCurrentSession
     * returns.
     */
    public static void setCurrentSession(Context context, boolean is_current_session) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_current_session", is_current_session).commit();
    }

    public static String getCurrentSession(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_current_session", "");
    }

    /**
     * commit() here and in every other setter runs synchronously. Its boolean result is dropped,
     * so a failed write is not reported to the caller.
     */
    public static void setAppLaunched(Context context, boolean is_app_launched) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_app_launched", is_app_launched).commit();
    }

    /**
     * Stored and returned as the caller's string, with no parsing or validation. The getter gives
     * "" when nothing was stored, so callers comparing times must handle the empty case.
     */
    public static void setTimeStampStartup(Context context, String time_stamp_startup) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_time_stamp_startup", time_stamp_startup).commit();
    }

    public static String getTimeStampStartup(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_time_stamp_startup", "");
    }

    public static void setHostUrl(Context context, String hosturl) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_hostUrl", hosturl).commit();
    }

    /**
     * Only this getter checks for a null context. With null it returns "" without touching
     * preferences, the same value as when no host URL was saved, so callers cannot tell those two
     * cases apart.
     */
    public static String getHostUrl(Context context) {
        if (context != null){
            return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_hostUrl", "");
        }else {
            return "";
        }
    }

    /**
     * The selected student is a separate string key from "pref_student_id", so changing the
     * selection does not change what getStudentId returns.
     */
    public static void setSelectedStudent(Context context, String selected_student) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_selected_Student", selected_student).commit();
    }

    public static String getSelectedStudent(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_selected_Student", "");
    }

    /**
     * Key "pref_time_stamp" is distinct from "pref_time_stamp_startup", so the two timestamps are
     * updated independently.
     */
    public static void setTimeStamp(Context context, String time_stamp) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_time_stamp", time_stamp).commit();
    }

    public static String getTimeStamp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_time_stamp", "");
    }

    public static void setNotifyId(Context context, int notify) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_notify_id", notify).commit();
    }

    /**
     * Returns 0 when no id has been saved. The key holds an int, so it must only be written as an
     * int; reading an int key that holds another type throws ClassCastException.
     */
    public static int getNotifyId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_notify_id", 0);
    }


    /**
     * This value survives resetAppData, which reads this key before clearing every preference and
     * writes it back afterwards.
     */
    public static void setFcm(Context context, String fcm) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_fcm", fcm).commit();
    }

    public static String getFcm(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_fcm", "");
    }

    /**
     * The link setters from here on store the string as given, with no URL check. Each getter
     * returns "" when its key is unset.
     */
    public static void setYoutubeLink(Context context, String yu_link) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_youtube_link", yu_link).commit();
    }

    public static String getYoutubeLink(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_youtube_link", "");
    }


    public static void setFbLink(Context context, String fb_link) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_fb_link", fb_link).commit();
    }

    public static String getFbLink(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_fb_link", "");
    }


    public static void setPaymentLink(Context context, String payment_link) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_payment_link", payment_link).commit();
    }

    public static String getPaymentLink(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_payment_link", "");
    }


    /**
     * Stores the school info as one opaque string. Any structure inside it is up to callers, since
     * this class neither parses nor checks it.
     */
    public static void setSchoolInfo(Context context, String school_info) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_school_info", school_info).commit();
    }

    public static String getSchoolInfo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_school_info", "");
    }

    public static void setStudentInfo(Context context, String student_info) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_student_info", student_info).commit();
    }

    public static String getStudentInfo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_student_info", "");
    }

    public static void setTeacherInfo(Context context, String teacher_info) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_teacher_info", teacher_info).commit();
    }

    public static String getTeacherInfo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_teacher_info", "");
    }

    public static void setAboutUs(Context context, String about_us) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_about_us", about_us).commit();
    }

    public static String getAboutUs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_about_us", "");
    }

    /**
     * Toppers, school, service and management values are each one string under its own key. A
     * getter returns "" until its setter has run, and again after resetAppData.
     */
    public static void setToppers(Context context, String toppers) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_toppers", toppers).commit();
    }

    public static String getToppers(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_toppers", "");
    }

    public static void setSchool(Context context, String school) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_school", school).commit();
    }

    public static String getSchool(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_school", "");
    }

    public static void setService(Context context, String service) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_service", service).commit();
    }

    public static String getService(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_service", "");
    }

    public static void setManagement(Context context, String management) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_management", management).commit();
    }

    public static String getManagement(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_management", "");
    }

    public static void setSchoolId(Context context, String schoolId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_school_id", schoolId).commit();
    }

    public static String getSchoolId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_school_id", "");
    }

    // Stored under "pref_schoolid", separate from "pref_school_id"
    public static void setSchoolIdCompact(Context context, String schoolId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_schoolid", schoolId).commit();
    }

    public static String getSchoolIdCompact(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_schoolid", "");
    }

    /**
     * Passing null removes the key, as SharedPreferences treats a null string value, so
     * getStudentId then returns "-1".
     */
    public static void setStudentId(Context context, String student_id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_student_id", student_id).commit();
    }

    /**
     * Unlike the other string getters, an unset student id reads as "-1" rather than "", so the
     * unset check for this key is a comparison with "-1". After resetAppData it returns "-1"
     * again.
     */
    public static String getStudentId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_student_id", "-1");
    }

    /**
     * Key "pref_classID" is case-sensitive, as all keys are. A different spelling would read a
     * different entry that is still empty.
     */
    public static void setClassId(Context context, String class_id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_classID", class_id).commit();
    }

    public static String getClassId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_classID", "");
    }

    /**
     * The admission code is kept verbatim, and getAdmissionCode returns "" when it is missing.
     */
    public static void setAdmissionCode(Context context, String admission_code) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_admission_code", admission_code).commit();
    }

    public static String getAdmissionCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_admission_code", "");
    }

    /**
     * Overwrites any earlier token, and getToken returns "" when none was saved.
     */
    public static void setToken(Context context, String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_token",token).commit();
    }

    public static String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_token", "");
    }

    /**
     * "pref_actual_user_id", "pref_user_id" and "pref_id" are three separate keys, so writing one
     * leaves the other two unchanged.
     */
    public static void setActualUserId(Context context, String actual_user_id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_actual_user_id",actual_user_id).commit();
    }

    public static String getActualUserId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_actual_user_id", "");
    }

    public static void setUserId(Context context, String user_id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_user_id",user_id).commit();
    }

    public static String getUserId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_user_id", "");
    }

    public static void setId(Context context, String id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_id",id).commit();
    }

    public static String getId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_id", "");
    }

    /**
     * Key "pref_Kid" keeps its capital letter, and the getter reads the same spelling.
     */
    public static void setKid(Context context, String kid) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_Kid",kid).commit();
    }

    public static String getKid(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_Kid", "");
    }

    public static void setUserTypeId(Context context, int user_type_id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_user_type_id", user_type_id).commit();
    }

    /**
     * Defaults to -1 when no user type was saved. The key holds an int, so writing it with a
     * string elsewhere would make this getter throw ClassCastException.
     */
    public static int getUserTypeId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_user_type_id", -1);
    }

    /**
     * Kept under its own key, so changing the dashboard user type leaves getUserTypeId unchanged.
     * Both read -1 when unset.
     */
    public static void setDashboardUserTypeId(Context context, int user_type_id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_dashboard_user_type_id", user_type_id).commit();
    }

    public static int getDashboardUserTypeId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_dashboard_user_type_id", -1);
    }

    /**
     * The credentials string is stored as given under "pref_user_name". The method name and key
     * name differ, so code reading the key directly must use "pref_user_name".
     */
    public static void setLoginCredentials(Context context, String credentials) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_user_name", credentials).commit();
    }

    public static String getLoginCredentials(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_user_name", "");
    }

    /**
     * A second user-name slot under its own key; writing here does not change getLoginCredentials.
     */
    public static void setUserNameNew(Context context, String user_name) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_user_name_new", user_name).commit();
    }

    public static String getUserNameNew(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_user_name_new", "");
    }

    public static void setVehicleId(Context context, String vehicle_id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_vehicle_id", vehicle_id).commit();
    }

    public static String getVehicleId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_vehicle_id", "");
    }

    /**
     * Pick, drop and pick-trip bus ids use three separate keys ("pref_pickBusID",
     * "pref_dropBusID", "pref_picktripBusID"). Each getter returns "" until its own setter runs.
     */
    public static void setPickBusId(Context context, String pick) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_pickBusID", pick).commit();
    }

    public static String getPickBusId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_pickBusID", "");
    }

    public static void setDropBusId(Context context, String drop) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_dropBusID", drop).commit();
    }

    public static String getDropBusId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_dropBusID", "");
    }

    public static void setPickTripBusId(Context context, String pick) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_picktripBusID", pick).commit();
    }

    public static String getPickTripBusId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_picktripBusID", "");
    }

    public static void setCreateTestUrl(Context context, String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_create_test_url",url).commit();
    }

    public static String getCreateTestUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_create_test_url", "");
    }

    public static void setStartTestUrl(Context context, String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_start_test_url",url).commit();
    }

    public static String getStartTestUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_start_test_url", "");
    }

    /**
     * Entity and entity id use separate keys and separate commits, so callers that change both
     * should set both before either is read.
     */
    public static void setLoggedEntity(Context context, String logged_entity) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_logged_entity",logged_entity).commit();
    }

    public static String getLoggedEntity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_logged_entity", "");
    }

    public static void setLoggedEntityId(Context context, String logged_entity_id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_logged_entity_id",logged_entity_id).commit();
    }

    public static String getLoggedEntityId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_logged_entity_id", "");
    }

    /**
     * Stores the image reference string only. No file is read or checked here.
     */
    public static void setLoggedInUserImage(Context context, String logged_in_user_image) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_logged_in_user_image", logged_in_user_image).commit();
    }

    public static String getLoggedInUserImage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_logged_in_user_image", "");
    }

    public static void setAmazonUrl(Context context, String amazon_link) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_amazon_url",amazon_link).commit();
    }

    public static String getAmazonUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_amazon_url", "");
    }

    public static void setDbConnection(Context context, String dbConnn) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_db_connection",dbConnn).commit();
    }

    public static String getDbConnection(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_db_connection", "");
    }

    /**
     * Stores whatever string it is given. No encryption or decryption happens in this class, for
     * this key or for "pref_encrypted_ID".
     */
    public static void setEncryptedDbConn(Context context, String encryptedDbConn) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_encrypted_dbconn",encryptedDbConn).commit();
    }

    public static String getEncryptedDbConn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_encrypted_dbconn", "");
    }

    public static void setEncryptedId(Context context, String encryptedId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_encrypted_ID",encryptedId).commit();
    }

    public static String getEncryptedId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_encrypted_ID", "");
    }

    public static void setEditBrushSize(Context context, int edit_brush_size) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_edit_brush_size",edit_brush_size).commit();
    }

    /**
     * Returns 12 when no brush size was saved.
     */
    public static int getEditBrushSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_edit_brush_size", 12);
    }

    /**
     * Stores the int exactly, so any int, including negative packed values such as the default
     * below, round-trips unchanged.
     */
    public static void setEditColor(Context context, int edit_color) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_edit_color",edit_color).commit();
    }

    /**
     * Returns 0xffed0a3f when no color was saved. The value stays a packed int, so set and get use
     * the same form.
     */
    public static int getEditColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_edit_color", 0xffed0a3f);
    }

    public static void setNumberOfHomeworkImages(Context context, int number_of_images) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_number_of_homework_images",number_of_images).commit();
    }

    /**
     * Returns 10 when unset. The value is kept as given, so zero or negative numbers are stored
     * and returned unchanged.
     */
    public static int getNumberOfHomeworkImages(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_number_of_homework_images", 10);
    }

    public static void setAdminServerDateTime(Context context, String admin_server_date_time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_admin_server_date_time", admin_server_date_time).commit();
    }

    /**
     * remove() deletes the key instead of writing an empty string, so a later read of it falls
     * back to the reader's default.
     */
    public static void clearAdminServerDateTime(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("pref_admin_server_date_time").commit();
    }

    /**
     * The boolean key "pref_istrip_on" is independent of the trip id key, so turning a trip off
     * does not clear the id; clearTripId does that.
     */
    public static void setTripOn(Context context, boolean b) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_istrip_on", b).commit();
    }

    public static void setTripId(Context context, int tripId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_trip_id", tripId).commit();
    }

    public static int getTripId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_trip_id", -1);
    }

    /**
     * Removes the key, so the next getTripId returns -1 again, the same value as a fresh install.
     */
    public static void clearTripId(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("pref_trip_id").commit();
    }

    /**
     * Removes "pref_count". Removing an absent key changes nothing but still commits.
     */
    public static void clearCount(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("pref_count").commit();
    }

    /**
     * Defaults to false, so a fresh install or a reset reads as logged out until setLogin(context,
     * true) runs.
     */
    public static boolean isLogin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_login", false);
    }

    /**
     * Only this flag changes. Identity keys such as the token and user id stay until resetAppData
     * or their own setters overwrite them.
     */
    public static void setLogin(Context context, boolean is_login) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_login",is_login).commit();
    }

    /**
     * Reads key "pref_is_cod", the same key setCoordinator writes.
     */
    public static boolean isCoordinator(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_cod", false);
    }

    public static void setCoordinator(Context context, boolean is_coordinator) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_cod",is_coordinator).commit();
    }

    /**
     * Feature switches from here on each have a fixed default. Auto attendance, homework audio,
     * test bank, library and student portal read true when unset, and the others read false. After
     * resetAppData they all return to these defaults.
     */
    public static void setAppointmentFeature(Context context, boolean is_appointment_feature) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_appointment_feature",is_appointment_feature).commit();
    }

    public static boolean isAppointmentFeature(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_appointment_feature", false);
    }

    public static void setAutoAttendance(Context context, boolean is_auto_attendance) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_auto_attendance",is_auto_attendance).commit();
    }

    /**
     * Defaults to true, unlike most boolean getters here, so auto attendance counts as on until
     * false is stored.
     */
    public static boolean isAutoAttendance(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_auto_attendance", true);
    }

    public static boolean isEasyFee(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_easy_fee", false);
    }

    public static void setHwAudio(Context context, boolean is_hw_audio) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_hw_audio",is_hw_audio).commit();
    }

    public static boolean isHwAudio(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_hw_audio", true);
    }

    /**
     * The key is "pref_is_hwcomment", with no underscore before "comment", and the getter and
     * setter share that spelling.
     */
    public static void setHwComment(Context context, boolean is_hw_comment) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_hwcomment",is_hw_comment).commit();
    }

    public static boolean isHwComment(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_hwcomment", false);
    }

    public static void setNoticeComment(Context context, boolean is_notice_comment) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_noticecomment",is_notice_comment).commit();
    }

    public static boolean isNoticeComment(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_noticecomment", false);
    }

    public static void setSuperAdmin(Context context, boolean is_super_admin) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_super_admin",is_super_admin).commit();
    }

    /**
     * Returns false unless true was stored, so after resetAppData the super admin switch is off.
     */
    public static boolean isSuperAdmin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_super_admin", false);
    }

    public static void setSingleDayLeave(Context context, boolean is_single_day_leave) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_single_day_leave",is_single_day_leave).commit();
    }

    public static boolean isSingleDayLeave(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_single_day_leave", false);
    }

    public static void setAdminLeaveApproval(Context context, boolean is_admin_leave_approval) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_admin_leave_approval",is_admin_leave_approval).commit();
    }

    /**
     * Like every switch here, the flag is stored only when set, so the getter falls back to its
     * default until then.
     */
    public static void setTestBank(Context context, boolean is_test_bank) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_test_bank",is_test_bank).commit();
    }

    public static boolean isTestBank(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_test_bank", true);
    }

    public static void setLibrary(Context context, boolean is_library) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_library",is_library).commit();
    }

    public static boolean isLibrary(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_library", true);
    }

    public static void setTeacherWard(Context context, boolean is_teacher_ward) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_teacher_ward",is_teacher_ward).commit();
    }

    public static boolean isTeacherWard(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_teacher_ward", false);
    }

    public static void setSms(Context context, boolean is_sms) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_sms",is_sms).commit();
    }

    public static boolean isSms(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_sms", false);
    }

    public static void setLeave(Context context, boolean is_leave) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_leave",is_leave).commit();
    }

    public static boolean isLeave(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_leave", false);
    }

    public static void setApprove(Context context, boolean is_approve) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_approve",is_approve).commit();
    }

    public static boolean isApprove(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_approve", false);
    }

    public static void setCordReply(Context context, boolean is_cord_reply) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_cord_reply",is_cord_reply).commit();
    }

    public static boolean isCordReply(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_cord_reply", false);
    }

    public static void setStudentPortal(Context context, boolean is_student_portal) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_is_student_portal",is_student_portal).commit();
    }

    public static boolean isStudentPortal(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_is_student_portal", true);
    }

    public static void setCanStudentEditPic(Context context, boolean can_student_edit_pic) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_can_student_edit_pic",can_student_edit_pic).commit();
    }

    public static boolean isCanStudentEditPic(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_can_student_edit_pic", false);
    }

    /**
     * Returns the app to its first-run state while keeping one value. It empties six tables
     * through their content providers, clears all preferences, then restores "pref_fcm".
     */
    public static void resetAppData(Context context) {

        try {
            // Read first because clear() below removes every key, including "pref_fcm".
            String fcm = getFcm(context);
            // Each delete passes a null selection and null arguments, which under the
            // ContentResolver convention asks the provider to remove every row of that table. The
            // returned row counts are ignored.
            context.getContentResolver().delete(StartupInfoTable.CONTENT_URI, null, null);
            context.getContentResolver().delete(ContentTableE.CONTENT_URI, null, null);
            context.getContentResolver().delete(ContentTableG.CONTENT_URI, null, null);
            context.getContentResolver().delete(ContentTableH.CONTENT_URI, null, null);
            context.getContentResolver().delete(SchoolInfoTable.CONTENT_URI, null, null);
            context.getContentResolver().delete(ContentTableJ.CONTENT_URI, null, null);
            // Clears every key in the default preferences file in one commit, so all getters
            // return their defaults afterwards; for example, getStudentId gives "-1" and isLogin
            // gives false.
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
            // Restores the saved value in a second commit after the clear. If it was never set, ""
            // is written and getFcm still returns "".
            setFcm(context, fcm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 1 when the teacher timetable is in use, which turns on the info item of the student list. */
    public static void setTeacherTimeTable(Context context, int teacher_time_table) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_teacher_time_table", teacher_time_table).commit();
    }

    /**
     * Returns 0 when unset, so the teacher timetable counts as off until 1 is stored.
     */
    public static int getTeacherTimeTable(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_teacher_time_table", 0);
    }
}
