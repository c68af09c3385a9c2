/*
 * Declares the Retrofit calls the app makes to the tracking server; each method returns an
 * unexecuted Call that the caller runs and whose body is read into the named model type.
 * Form-encoded POSTs send their arguments as body fields, and the GETs send theirs as query
 * parameters. Most account calls carry phone and pass on every request instead of relying on a
 * session. Paths are relative, so they resolve against whatever base URL the Retrofit instance was
 * built with.
 */
package com.zenleno.www.webservice;

import com.zenleno.www.model.Announcement;
import com.zenleno.www.model.BankList;
import com.zenleno.www.model.CarInformation;
import com.zenleno.www.model.ChangePass;
import com.zenleno.www.model.Chat;
import com.zenleno.www.model.LastCar;
import com.zenleno.www.model.LastCars;
import com.zenleno.www.model.LoginPanel;
import com.zenleno.www.model.Payment;
import com.zenleno.www.model.Reports;
import com.zenleno.www.model.Representative;
import com.zenleno.www.model.Score;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The tracking server's API; paths and parameter names are those the older screens send to the
 * same server.
 */
public interface WebService {

    /**
     * Credentials go as the form fields phone and pass, the same pair the later account calls
     * repeat.
     */
    @FormUrlEncoded
    @POST("api/log_in")
    Call<LoginPanel> loginPanel(@Field("phone") String phone, @Field("pass") String pass);

    @GET("api/announcement")
    Call<Announcement> announcement();

    @GET("api/chat")
    Call<Chat> checkChat();

    @FormUrlEncoded
    @POST("api/last_cars")
    Call<LastCars> getLastCars(@Field("phone") String phone, @Field("pass") String pass);

    @FormUrlEncoded
    @POST("api/change_pass")
    Call<ChangePass> changePass(@Field("phone") String phone, @Field("pass") String pass, @Field("pass2") String pass2);

    /**
     * The response body is read as a list of entries rather than a single wrapping object.
     */
    @GET("api/payment_methods")
    Call<List<BankList>> PaymentMethod();

    /**
     * The items go as one string field, so a caller with several items must join them into that
     * string before the call.
     */
    @FormUrlEncoded
    @POST("api/pay")
    Call<Payment> pay(@Field("phone") String phone, @Field("pass") String pass, @Field("items") String items,
                      @Field("name") String name, @Field("family") String family, @Field("mobile") String mobile,
                      @Field("bank") String bank, @Field("platform") String platform);

    /**
     * The int and float arguments are sent as the text form of their values.
     */
    @FormUrlEncoded
    @POST("api/add_score")
    Call<Score> addScore(@Field("representative_id") int representativeId, @Field("imei") String imei, @Field("rate") float rate);

    @FormUrlEncoded
    @POST("api/last_car")
    Call<LastCar> getLastCar(@Field("id") String id, @Field("last_time") String lastTime, @Field("phone") String phone, @Field("pass") String pass);

    /**
     * Unlike the other calls, this path has no api/ prefix, so it resolves directly under the base
     * URL, and every argument goes in the query string.
     */
    @GET("getReports")
    Call<Reports> getReports(@Query("id") String id, @Query("startTime") String startTime, @Query("tillTime") String tillTime,
                             @Query("day") String day, @Query("phone") String phone, @Query("pass") String pass);

    /**
     * The reply is read into the same ChangePass type that the password change returns.
     */
    @FormUrlEncoded
    @POST("api/set_settings")
    Call<ChangePass> setSettings(@Field("phone") String phone, @Field("pass") String pass, @Field("id") String id,
                                 @Field("fuel") int fuel, @Field("maxspeed") int maxSpeed, @Field("maxtemp") int maxTemp,
                                 @Field("mintemp") int minTemp, @Field("icon") int icon, @Field("car_name") String name);

    @FormUrlEncoded
    @POST("api/device_info")
    Call<CarInformation> deviceInfo(@Field("phone") String phone, @Field("pass") String pass, @Field("id") String id);

    @GET("api/representative")
    Call<Representative> getRepresentative(@Query("imei") String imei);
}
