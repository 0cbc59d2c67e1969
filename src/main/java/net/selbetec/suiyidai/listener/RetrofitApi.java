/*
 * Declares the HTTP endpoints for Retrofit; the paths are relative and resolve against the base
 * URL of the Retrofit instance that builds the implementation. Every POST is form-encoded with a
 * single field named data that carries the whole request as a string, so callers must build and
 * encode the payload before the call. The recommend, banner, list and detail endpoints return
 * typed bodies that the configured converter fills in. Every other endpoint returns a raw
 * ResponseBody that the caller reads and parses itself.
 */
package net.selbetec.suiyidai.listener;

import net.selbetec.suiyidai.beans.BannerBody;
import net.selbetec.suiyidai.beans.GridBody;
import net.selbetec.suiyidai.beans.LoansDetailsBody;
import net.selbetec.suiyidai.beans.LoansListBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RetrofitApi {

    /**
     * Each returned Call runs only once, through execute or enqueue; a repeat request needs a new
     * call or clone().
     */
    @FormUrlEncoded
    @POST("api/power/real-ip")
    Call<ResponseBody> getInfo(@Field("data") String text);

    @FormUrlEncoded
    @POST("api/index/recommend")
    Call<GridBody> getRecommend(@Field("data") String text);

    @FormUrlEncoded
    @POST("api/index/banner")
    Call<BannerBody> getBanner(@Field("data") String text);

    @FormUrlEncoded
    @POST("api/product/list")
    Call<LoansListBody> getListDatas(@Field("data") String text);

    @FormUrlEncoded
    @POST("api/product/detail")
    Call<LoansDetailsBody> getLoansDetails(@Field("data") String text);

    @FormUrlEncoded
    @POST("api/site/login")
    Call<ResponseBody> login(@Field("data") String text);

    @FormUrlEncoded
    @POST("api/site/register")
    Call<ResponseBody> regist(@Field("data") String text);

    @FormUrlEncoded
    @POST("api/center/get-code")
    Call<ResponseBody> getCode(@Field("data") String text);

    @FormUrlEncoded
    @POST("api/center/forget-password")
    Call<ResponseBody> forgetPassword(@Field("data") String text);

    @FormUrlEncoded
    @POST("api/site/reset-password")
    Call<ResponseBody> changePassword(@Field("data") String text);

    @FormUrlEncoded
    @POST("api/site/logout")
    Call<ResponseBody> exitLogin(@Field("data") String text);

    @FormUrlEncoded
    @POST("api/product/productmonitor")
    Call<ResponseBody> productMonitor(@Field("data") String json);

    @FormUrlEncoded
    @POST("api/center/comment")
    Call<ResponseBody> getFeedback(@Field("data") String json);

    @FormUrlEncoded
    @POST("api/static/live")
    Call<ResponseBody> activeUsers(@Field("data") String json);

    @FormUrlEncoded
    @POST("api/static/log")
    Call<ResponseBody> interfaceRequest(@Field("data") String json);

    @FormUrlEncoded
    @POST("api/static/request")
    Call<ResponseBody> actionRecord(@Field("data") String json);

    @FormUrlEncoded
    @POST("api/static/url-log")
    Call<ResponseBody> getCount(@Field("data") String json);

    /**
     * Both GET endpoints fetch JSON files and take a long that Retrofit appends as the query
     * parameter r, e.g. h5.json?r=42 when passed 42.
     */
    @GET("h5.json")
    Call<ResponseBody> reVersion(@Query("r") long tm);

    @GET("apk-version/ssd.json")
    Call<ResponseBody> getVersion(@Query("r") long tm);


}
