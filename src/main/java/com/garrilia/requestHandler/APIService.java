/*
 * Declares the Retrofit endpoints the app calls. Each method takes a full @Url that replaces the
 * client's base URL and returns an RxJava Observable that emits the raw response body as a String.
 */
package com.garrilia.requestHandler;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface APIService {

    @FormUrlEncoded
    @POST
    Observable<String> login(
            @Url String url,
            @Field("username") String userName,
            @Field("pass") String pass,
            @Field("udid") String udid,
            @Field("ver") String ver);

    @FormUrlEncoded
    @POST
    Observable<String> reset(
            @Url String url,
            @Field("username") String userName,
            @Field("pass") String pass);

    @GET
    Observable<String> getCUrl(@Url String url);

    @FormUrlEncoded
    @POST
    Observable<String> getVpnList(
            @Url String url,
            @Field("selectable") String selectable);

}
