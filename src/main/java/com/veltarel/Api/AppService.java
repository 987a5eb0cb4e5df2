/*
 * Declares the app's HTTP API as a Retrofit interface, which ServiceLoader.createService turns
 * into a working client bound to the current base URL. Every method returns a Call<JsonObject>
 * that the caller executes or enqueues, often with a DataCallback, which then reads the parsed
 * "error" and "code" fields. Each method except verifyUser sends its first argument unchanged as
 * the Authorization header, so callers must pass the complete header value. Each relative path
 * such as "api/devices" is resolved against the base URL. Many calls also identify the handset
 * through a "mobile_id" value, carried in the query string or in the form body depending on the
 * method.
 */
package com.veltarel.Api;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Handles all retrofit request
 */

public interface AppService {
    /**
     * This is the only endpoint without an Authorization header. All eleven values travel in the
     * form body, and any String passed as null is left out rather than sent empty, while
     * versionCode, an int, is sent every time. Map by annotation, not by Java name: the parameter
     * mobile fills "phone" and deviceId fills "mobile_id".
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/authenticate")
    Call<JsonObject> verifyUser(@Field("email") String email,
                                @Field("password") String password,
                                @Field("token") String token,
                                @Field("uid") String uid,
                                @Field("phone") String mobile,
                                @Field("provider") String provider,
                                @Field("version_code") int versionCode,
                                @Field("mobile_id") String deviceId,
                                @Field("app_flavor") String flavor,
                                @Field("package") String packageName,
                                @Field("os") String os);

    /**
     * The header value is sent exactly as given, with nothing added in front. A null header is
     * skipped by Retrofit, so the request would then go out unauthenticated.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/logout")
    Call<JsonObject> logout(@Header("Authorization") String authorization,
                            @Field("version_code") int versionCode,
                            @Field("mobile_id") String deviceId);

    /**
     * Because this is a GET, mobile_id goes in the query string, for example
     * "api/home/stats?mobile_id=abc". A null deviceId drops the parameter entirely.
     */
    @GET("api/home/stats")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getDashboard(@Header("Authorization") String authorization,
                                  @Query("mobile_id") String deviceId);

    /**
     * Sends only the Authorization header and has no parameters.
     */
    @GET("api/home/messages")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getHomeMessages(@Header("Authorization") String authorization);

    /**
     * Mixes three kinds of parameter: mobile_id goes in the URL query, while everything else goes
     * in the form body. Each entry of checkedDevices becomes an extra form field named by its key,
     * with its value sent as toString(). Retrofit throws while building the request if the map, or
     * any value in it, is null. The two permission and mute ints are sent as plain numbers, for
     * example 0 or 1.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/fcm")
    Call<JsonObject> postFcm(@Header("Authorization") String authorization,
                             @Field("fcm_token") String fcmToken,
                             @Field("version_code") int versionCode,
                             @FieldMap Map<String, Object> checkedDevices, @Query("mobile_id") String deviceId, @Field("notification_permission") int notification_permission, @Field("mute") int mute, @Field("package") String packageName, @Field("os") String os);

    /**
     * Multipart upload. driverId is placed in the path, for example 7 gives "api/drivers/7". Each
     * named RequestBody becomes a form-data part under its annotation's name. driverImage is a
     * MultipartBody.Part, which carries its own name and headers, so its annotation gives none.
     * Null parts are left out, so the image can be omitted. Unlike most methods here, no Accept
     * header is sent.
     */
    @Multipart
    @POST("api/drivers/{id}")
    Call<JsonObject> updateDriver(@Header("Authorization") String authorization,
                                  @Path("id") int driverId,
                                  @Part("name") RequestBody name,
                                  @Part("employee_id") RequestBody employeeId,
                                  @Part("email") RequestBody email,
                                  @Part("license_number") RequestBody mLicenseNumber,
                                  @Part("phone_number") RequestBody mPhoneNumber,
                                  @Part("alt_number") RequestBody mAltNumber,
                                  @Part("address") RequestBody mAddress,
                                  @Part("emergency_contact") RequestBody mEmergencyNumber,
                                  @Part MultipartBody.Part driverImage);


    /**
     * Takes the same parts as updateDriver, but posts them to the collection path with no id in
     * the URL.
     */
    @Multipart
    @POST("api/drivers")
    Call<JsonObject> saveDriver(@Header("Authorization") String authorization,
                                @Part("name") RequestBody name,
                                @Part("employee_id") RequestBody employeeId,
                                @Part("email") RequestBody email,
                                @Part("license_number") RequestBody mLicenseNumber,
                                @Part("phone_number") RequestBody mPhoneNumber,
                                @Part("alt_number") RequestBody mAltNumber,
                                @Part("address") RequestBody mAddress,
                                @Part("emergency_contact") RequestBody mEmergencyNumber,
                                @Part MultipartBody.Part driverImage);

    /**
     * Watch the names here: deviceId is an int sent as "device_id", while the String deviceToken
     * fills "mobile_id". This is the reverse of getDashboard, where deviceId is the mobile_id.
     */
    @GET("api/settings/alerts")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getDeviceAlerts(@Header("Authorization") String authorization,
                                     @Query("device_id") int deviceId,
                                     @Query("mobile_id") String deviceToken);

    /**
     * Posts to the same path that getDeviceAlerts reads with GET. isActive travels as a number,
     * and the type and value pair is sent as the caller supplies it.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/settings/alerts")
    Call<JsonObject> updateDeviceAlerts(@Header("Authorization") String authorization,
                                        @Field("device_id") int deviceId,
                                        @Field("type") String alertType,
                                        @Field("value") String alertValue,
                                        @Field("is_active") int isActive,
                                        @Field("mobile_id") String deviceToken);

    /**
     * odometer is a String, so the caller decides its formatting. The icon id is sent as the int
     * under "device_icon_id".
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/devices/{id}")
    Call<JsonObject> updateDevice(@Header("Authorization") String authorization,
                                  @Path("id") int deviceId,
                                  @Field("name") String name,
                                  @Field("odometer") String odometer,
                                  @Field("device_icon_id") int icon);

    /**
     * Uses the singular "api/device/settings" path, which is separate from the
     * "api/settings/alerts" endpoints above. Here the alerts value is a single int.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/device/settings")
    Call<JsonObject> updateAlerts(@Header("Authorization") String authorization,
                                  @Field("device_id") int deviceId,
                                  @Field("alerts") int alerts,
                                  @Field("mobile_id") String deviceToken);

    /**
     * date is passed through as text in whatever format the caller formats it, and is
     * percent-encoded into the query.
     */
    @GET("api/device/analytics")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getDeviceAnalytics(@Header("Authorization") String authorization,
                                        @Query("device_id") int deviceId,
                                        @Query("date") String date);

    /**
     * with_address is an int flag in the query string. mobile_id is dropped from the URL if
     * deviceId is null.
     */
    @GET("api/devices")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getDevices(@Header("Authorization") String authorization,
                                @Query("mobile_id") String deviceId,
                                @Query("with_address") int isAddress);

    /**
     * Sends only the Authorization header.
     */
    @GET("api/icons")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getIcons(@Header("Authorization") String authorization);

    /**
     * All three password values travel in the form body, not the URL. Retrofit does not compare
     * password with matchPassword; both are simply sent.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/password/change")
    Call<JsonObject> changePassword(@Header("Authorization") String authorization,
                                    @Field("current_password") String currentPassword,
                                    @Field("password") String password,
                                    @Field("match_password") String matchPassword);

    /**
     * Also sends the Authorization header, even though the only form field is the email.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/password/forgot")
    Call<JsonObject> forgotPassword(@Header("Authorization") String authorization,
                                    @Field("email") String email);

    /**
     * Coordinates are Strings, so the caller controls their precision. getFineAddress uses the
     * same path, adds "mmi" and omits the Accept header.
     */
    @GET("api/geocode/reverse")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getAddress(@Header("Authorization") String authorization,
                                @Query("latitude") String latitude,
                                @Query("longitude") String longitude);

    /**
     * Same pair as getDeviceAlerts: the int device id and the String mobile_id.
     */
    @GET("api/track")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getTracking(@Header("Authorization") String authorization,
                                 @Query("device_id") int deviceId,
                                 @Query("mobile_id") String deviceToken);

    @Headers({"Accept: application/json"})
    @POST("api/user/getfollows")
    Call<JsonObject> getFollows(@Header("Authorization") String authorization);

    /**
     * The Java parameter deviceImei fills the form field "tracking_code".
     */
    @Headers({"Accept: application/json"})
    @POST("api/user/addfollow")
    @FormUrlEncoded
    Call<JsonObject> addFollow(@Header("Authorization") String authorization,
                               @Field("tracking_code") String deviceImei);

    /**
     * Both dates and min_stop_duration are Strings passed straight into the query. Null ones are
     * omitted.
     */
    @GET("api/history")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getHistory(@Header("Authorization") String authorization,
                                @Query("device_id") int deviceId,
                                @Query("from_date") String fromDate,
                                @Query("to_date") String toDate,
                                @Query("min_stop_duration") String minStopDuration,
                                @Query("mobile_id") String deviceToken);

    /**
     * Unlike getHistory, this takes no mobile_id and no stop duration.
     */
    @GET("api/device/stats")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getStats(@Header("Authorization") String authorization,
                              @Query("device_id") int deviceId,
                              @Query("from_date") String fromDate,
                              @Query("to_date") String toDate);

    /**
     * Paging inputs: last_id is text and page is an int, so page 0 is still sent as "page=0".
     */
    @GET("api/notifications")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getNotifications(@Header("Authorization") String authorization,
                                      @Query("last_id") String lastId,
                                      @Query("page") int page);

    /**
     * Same path as getgeofencePOI, which adds a device_id query parameter.
     */
    @GET("api/pois")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getPOI(@Header("Authorization") String authorization);

    /**
     * All shape data is sent as Strings. Any passed as null is left out of the body rather than
     * sent empty. The field keys, "verticies" included, must stay spelled exactly as in these
     * annotations.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/pois")
    Call<JsonObject> savePOI(@Header("Authorization") String authorization,
                             @Field("name") String name,
                             @Field("shape") String shape,
                             @Field("type") String type,
                             @Field("latitude") String latitude,
                             @Field("longitude") String longitude,
                             @Field("radius") String radius,
                             @Field("verticies") String verticies, @Field("address") String address,
                             @Field("mobile_id") String deviceToken);

    /**
     * The request goes out as POST; the verb the caller passes travels as the "_method" form
     * field, next to the id in the path.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/pois/{id}")
    Call<JsonObject> deletePOI(@Header("Authorization") String authorization,
                               @Path("id") int id,
                               @Field("_method") String _method);

    /**
     * Same path as deletePOI but without "_method", carrying the same fields as savePOI.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/pois/{id}")
    Call<JsonObject> updatePOI(@Header("Authorization") String authorization,
                               @Path("id") int id,
                               @Field("name") String name,
                               @Field("shape") String shape,
                               @Field("type") String type,
                               @Field("latitude") String latitude,
                               @Field("longitude") String longitude,
                               @Field("radius") String radius,
                               @Field("verticies") String verticies, @Field("address") String address,
                               @Field("mobile_id") String deviceToken);

    /**
     * in and out are int flags, sent as numbers, which pair a device with a point of interest.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/geofence")
    Call<JsonObject> saveGeofence(@Header("Authorization") String authorization,
                                  @Field("device_id") int deviceId,
                                  @Field("point_of_interest_id") int point_of_interest_id,
                                  @Field("in") int in,
                                  @Field("out") int out);

    /**
     * Same endpoint and fields as saveGeofence. The extra "remove" int is the only thing that
     * separates the two requests.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/geofence")
    Call<JsonObject> removeGeofence(@Header("Authorization") String authorization,
                                    @Field("device_id") int deviceId,
                                    @Field("point_of_interest_id") int point_of_interest_id,
                                    @Field("in") int in,
                                    @Field("out") int out,
                                    @Field("remove") int remove);

    /**
     * Same path as getPOI, with device_id added to the query.
     */
    @GET("api/pois")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getgeofencePOI(@Header("Authorization") String authorization, @Query("device_id") int deviceId);

    /**
     * Doubles are turned into text with Java's default formatting, so 12.5 is sent as "12.5" but
     * 0.0001 becomes "1.0E-4".
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/user/location")
    Call<JsonObject> postLocation(@Header("Authorization") String authorization,
                                  @Field("latitude") double latitude,
                                  @Field("longitude") double longitude,
                                  @Field("speed") double speed,
                                  @Field("accuracy") double accuracy);

    /**
     * command is free text sent in the form body with the numeric device_id.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/command")
    Call<JsonObject> command(@Header("Authorization") String authorization,
                             @Field("device_id") int deviceId,
                             @Field("command") String command,
                             @Field("mobile_id") String deviceToken);

    /**
     * notificationId is text, so ids are not parsed here.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/fcm/ack")
    Call<JsonObject> fcmACK(@Header("Authorization") String authorization,
                            @Field("notification_id") String notificationId, @Field("version_code") int versionCode,
                            @Field("mobile_id") String deviceToken);

    /**
     * Retrofit percent-encodes the {type} value, so "a/b" becomes "a%2Fb" and not a new path
     * level.
     */
    @GET("api/reports/{type}")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getOverSpeedReport(@Header("Authorization") String authorization,
                                        @Path("type") String type,
                                        @Query("device_id") int deviceId,
                                        @Query("start_date") String startDate,
                                        @Query("start_time") String startTime,
                                        @Query("end_date") String endDate,
                                        @Query("end_time") String endTime,
                                        @Query("duration") String duration,
                                        @Query("speed_limit") String speedLimit,
                                        @Query("mobile_id") String deviceToken);

    /**
     * Map by annotation: fromDate fills "start_at" and toDate fills "expiry_at".
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/share")
    Call<JsonObject> createShare(@Header("Authorization") String authorization,
                                 @Field("device_id") int deviceId,
                                 @Field("name") String name,
                                 @Field("start_at") String fromDate,
                                 @Field("expiry_at") String toDate);

    /**
     * Sent as POST with the caller's verb in "_method", together with every field createShare
     * takes.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/share/{id}")
    Call<JsonObject> updateShare(@Header("Authorization") String authorization,
                                 @Path("id") int id,
                                 @Field("_method") String _method,
                                 @Field("device_id") int deviceId,
                                 @Field("name") String name,
                                 @Field("start_at") String fromDate,
                                 @Field("expiry_at") String toDate);

    /**
     * Parameter order differs from updateShare: "_method" comes before the path id. Positional
     * callers must follow this order. A null "empty" argument is simply omitted.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/share/{id}")
    Call<JsonObject> deleteShare(@Header("Authorization") String authorization,
                                 @Field("_method") String _method,
                                 @Path("id") int id,
                                 @Field("empty") String empty);

    /**
     * Sends only the Authorization header.
     */
    @GET("api/share")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getShare(@Header("Authorization") String authorization);

    /**
     * Sends no Accept header, and passes mmi as an int query value, so 0 is still sent.
     */
    @GET("api/geocode/reverse")
    Call<JsonObject> getFineAddress(@Header("Authorization") String authorization,
                                    @Query("latitude") String latitude,
                                    @Query("longitude") String longitude,
                                    @Query("mmi") int mmi);

    /**
     * Sends only the Authorization header.
     */
    @GET("api/drivers")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getDriver(@Header("Authorization") String authorization);


    /**
     * Shares the "api/reports/{type}" template with getOverSpeedReport, but sends
     * "min_stop_duration" instead of duration and speed_limit. It also sends no Accept header.
     */
    @GET("api/reports/{type}")
    Call<JsonObject> getStoppageReport(@Header("Authorization") String authorization,
                                       @Path("type") String type,
                                       @Query("device_id") int deviceId,
                                       @Query("start_date") String startDate,
                                       @Query("start_time") String startTime,
                                       @Query("end_date") String endDate,
                                       @Query("end_time") String endTime,
                                       @Query("min_stop_duration") String minStopDuration,
                                       @Query("mobile_id") String deviceToken);

    /**
     * A GET whose only parameter is mobile_id in the query string.
     */
    @GET("api/alerts/delete/all")
    @Headers({"Accept: application/json"})
    Call<JsonObject> deleteAllNotification(@Header("Authorization") String authorization, @Query("mobile_id") String deviceToken);

    /**
     * id is a String path value; Retrofit throws if it is null, because a path parameter cannot be
     * omitted.
     */
    @GET("api/alerts/delete/{id}")
    @Headers({"Accept: application/json"})
    Call<JsonObject> deleteNotification(@Header("Authorization") String authorization, @Path("id") String id);

    /**
     * Sends only the Authorization header.
     */
    @GET("api/support")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getSupport(@Header("Authorization") String authorization);

    /**
     * Sends only the Authorization header.
     */
    @GET("api/config")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getConfig(@Header("Authorization") String authorization);

    /**
     * Takes dates only, with no time-of-day values or mobile_id.
     */
    @GET("api/reports/fuel/graph")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getFuelReport(@Header("Authorization") String authorization,
                                   @Query("device_id") int deviceId,
                                   @Query("start_date") String startDate,
                                   @Query("end_date") String endDate);

    /**
     * Sends only the Authorization header.
     */
    @GET("api/recharge/plans")
    @Headers({"Accept: application/json"})
    Call<JsonObject> getRechargePlans(@Header("Authorization") String authorization);

    /**
     * amount is a double and is sent as Java's text form, for example 499.0. Like postFcm, the
     * checkedDevices map adds one form field per entry, and a null map or value makes Retrofit
     * throw.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/recharge/now")
    Call<JsonObject> rechargeRazorpaySuccessfull(@Header("Authorization") String authorization,
                                                 @Field("amount") double amount,
                                                 @Field("gateway") String gateway,
                                                 @Field("order_reference") String orderId,
                                                 @Field("payment_reference") String paymentId,
                                                 @Field("signature") String signature,
                                                 @Field("transaction_id") String transactionId,
                                                 @FieldMap Map<String, Object> checkedDevices);

    /**
     * Only the amount is sent, as a double in the form body.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/recharge/razorpay/initiate")
    Call<JsonObject> rechargeRazorpayInitiate(@Header("Authorization") String authorization,
                                              @Field("amount") double amount);

    /**
     * A GET with no Accept header, putting both ids in the query string.
     */
    @GET("api/device/services")
    Call<JsonObject> getServices(@Header("Authorization") String authorization, @Query("device_id") int deviceId,
                                 @Query("mobile_id") String deviceToken);

    /**
     * is_active and is_due are ints sent every time. Interval, unit, type, last-service and margin
     * values are Strings, and any that are null are left out.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/device/services")
    Call<JsonObject> saveService(@Header("Authorization") String authorization,
                                 @Field("name") String name,
                                 @Field("device_id") int deviceId,
                                 @Field("interval") String interval,
                                 @Field("interval_type") String interval_type,
                                 @Field("interval_unit") String interval_unit,
                                 @Field("last_service_at") String last_service_at,
                                 @Field("trigger_margin") String trigger_margin,
                                 @Field("is_active") int is_active,                                 @Field("is_due") int is_due, @Field("mobile_id") String deviceToken

    );


    /**
     * Same fields as saveService, with the service id also placed in the path.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("api/device/services/{id}")
    Call<JsonObject> updateService(@Header("Authorization") String authorization,
                                   @Path("id") int serviceId,
                                   @Field("name") String name,
                                   @Field("device_id") int deviceId,
                                   @Field("interval") String interval,
                                   @Field("interval_type") String interval_type,
                                   @Field("interval_unit") String interval_unit,
                                   @Field("last_service_at") String last_service_at,
                                   @Field("trigger_margin") String trigger_margin,
                                   @Field("is_active") int is_active,                                   @Field("is_due") int is_due, @Field("mobile_id") String deviceToken

    );
}
