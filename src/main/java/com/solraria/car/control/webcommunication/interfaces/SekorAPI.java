/*
 * Declares the REST calls of the mobile web service as a Retrofit 1 interface, covering rentals,
 * customer data, vehicles, parkings, keys, time, tokens and car state reports. Each method takes
 * the user name and password as HTTP headers and returns a RestObject directly instead of taking a
 * callback, so the call blocks its thread until the response arrives. Brace placeholders in each
 * path are filled from the matching @Path argument, and @Query arguments go into the query string.
 * The @FormUrlEncoded methods send their @Field values in a form body. The rental calls address
 * one booking by the idExt in its path, except newBooking, which addresses a vehicle by its vin.
 */
package com.solraria.car.control.webcommunication.interfaces;

import com.solraria.car.control.webcommunication.actions.data.RestObject;

import java.util.Map;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * Retrofit generates the implementation at run time from these annotations, and each path is
 * appended to the endpoint the adapter was built with. Because every method returns its result
 * synchronously, calls must run off the Android main thread, where network access throws.
 * getFreeVehicles adds one query parameter per entry of its options map. getNextBookings turns its
 * Boolean into the text true or false inside the path. sendStateCar, sendVisualStateCar and
 * shareCarKey mix query parameters with a form field in the same request.
 */
public interface SekorAPI {

    /**
     * Asking for ending booking
     * @return RestObject
     */
    @PUT("/rental/{idExt}/closable")
    RestObject askForEndBooking(@Header("username") String username,
                                @Header("password") String password,
                                @Path("idExt") String idExt,
                                @Query("gpsLat") String gpsLat,
                                @Query("gpsLong") String gpsLong,
                                @Query("parkingName") String parkingName,
                                @Query("positionDetails") String positionDetails,
                                @Query("language") String pLanguage);

    /**
     * Deleting booking
     * @return RestObject
     */
    @DELETE("/rental/{idExt}")
    RestObject deleteBooking(@Header("username") String username,
                             @Header("password") String password,
                             @Path("idExt") String idExt);

    /**
     * Ending booking
     * @return RestObject
     */
    @PUT("/rental/{idExt}/close")
    RestObject endBooking(@Header("username") String username,
                          @Header("password") String password,
                          @Path("idExt") String idExt,
                          @Query("gpsLat") String gpsLat,
                          @Query("gpsLong") String gpsLong,
                          @Query("parkingName") String parkingName,
                          @Query("dateEnd") String dateEnd,
                          @Query("language") String pLanguage);

    /**
     * Getting customer
     * @return RestObject
     */
    @GET("/customer")
    RestObject getCustomer(@Header("username") String username,
                           @Header("password") String password);

    /**
     * Getting free vehicles
     * @return RestObject
     */
    @GET("/vehicles/{startTime}/{endTime}")
    RestObject getFreeVehicles(@Header("username") String username,
                               @Header("password") String password,
                               @Path("startTime") String from,
                               @Path("endTime") String to,
                               @QueryMap Map<String, String> options);

    /**
     * Getting jockey keys
     * @return RestObject
     */
    @GET("/jockeykeys")
    RestObject getJockeyKeys(@Header("username") String username,
                             @Header("password") String password);

    /**
     * Getting the next bookings
     * @return RestObject
     */
    @GET("/rental/tostart/{tostart}")
    RestObject getNextBookings(@Header("username") String username,
                               @Header("password") String password,
                               @Path("tostart") Boolean tostart);

    /**
     * Getting parking list
     * @return RestObject
     */
    @GET("/parkings")
    RestObject getParkings(@Header("username") String username,
                           @Header("password") String password);

    /**
     * Getting secure time
     * @return RestObject
     */
    @GET("/time")
    RestObject getSecureTime(@Header("username") String username,
                             @Header("password") String password,
                             @Query("vin") String vin,
                             @Query("random") String random);

    /**
     * Getting the server's public key
     * @return RestObject
     */
    @GET("/server/publickey")
    RestObject getServerPublicKey(@Header("username") String username,
                                  @Header("password") String password);

    /**
     * Getting Shared Keys
     * @return RestObject
     */
    @GET("/sharedkeys")
    RestObject getSharedKeys(@Header("username") String username,
                             @Header("password") String password);

    /**
     * Getting tokens
     * @return RestObject
     */
    @GET("/tokens")
    RestObject getTokens(@Header("username") String username,
                         @Header("password") String password);

    /**
     * Getting current VisualState
     * @return RestObject
     */
    @GET("/visualstatecar/{vin}" )
    RestObject getVisualStateCar(@Header("username") String username,
                                 @Header("password") String password,
                                 @Path("vin") String pVin);

    /**
     * Getting the started booking
     * @return RestObject
     */
    @GET("/rental/started")
    RestObject isStartedBooking(@Header("username") String username,
                                @Header("password") String password);

    /**
     * Creating new booking
     * @return RestObject
     */
    @POST("/rental/{vin}")
    RestObject newBooking(@Header("username") String username,
                          @Header("password") String password,
                          @Path("vin") String vin,
                          @Query("startTime") String from,
                          @Query("endTime") String to,
                          @Query("startParking") String startParking,
                          @Query("endParking") String endParking,
                          @Query("privateVehicleUsage") boolean privateVehicleUsage);

    /**
     * Registering user
     * @return RestObject
     */
    @POST("/user/{uuid}")
    RestObject registerUser(@Header("username") String username,
                            @Header("password") String password,
                            @Path("uuid") String uuid,
                            @Query("gcm_regid") String gcm_regid);

    /**
     * Sending StateCar
     * @return RestObject
     */
    @FormUrlEncoded
    @POST("/statecar")
    RestObject sendStateCar(@Header("username") String username,
                            @Header("password") String password,
                            @Query("vin") String vin,
                            @Field("stateCarArray") String stateCarArray);

    /**
     * Sending Synthesis
     * @return RestObject
     */
    @FormUrlEncoded
    @POST("/synthesis")
    RestObject sendSynthesis(@Header("username") String username,
                             @Header("password") String password,
                             @Field("synthesisArray") String pSynthesisArray);

    /**
     * Sending User Public Key
     * @return RestObject
     */
    @PUT("/user/publickey")
    RestObject sendUserPublicKey(@Header("username") String username,
                                 @Header("password") String password,
                                 @Query("modulusKey") String modulusKey,
                                 @Query("exponentKey") String exponentKey);

    /**
     * Sending current VisualState
     * @return RestObject
     */
    @FormUrlEncoded
    @POST("/visualstatecar")
    RestObject sendVisualStateCar(@Header("username") String username,
                                  @Header("password") String password,
                                  @Query("vin") String vin,
                                  @Field("visualStateCarArray") String visualStateCarArray);

    /**
     * Sharing car key
     * @return RestObject
     */
    @FormUrlEncoded
    @POST("/sharekey/{phoneNumber}")
    RestObject shareCarKey(@Header("username") String username,
                           @Header("password") String password,
                           @Path("phoneNumber") String phoneNumber,
                           @Field("authorization") String stateCarArray,
                           @Query("dateLimit") String to,
                           @Query("mileageLimit") Integer mileage);

    /**
     * Starting booking
     * @return RestObject
     */
    @PUT("/rental/{idExt}/start")
    RestObject startBooking(@Header("username") String username,
                            @Header("password") String password,
                            @Path("idExt") String idExt,
                            @Query("dlkeyAuthorization") String pDlKeyAutho,
                            @Query("language") String pLanguage);

    /**
     * Updating booking
     * @return RestObject
     */
    @PUT("/rental/{idExt}/update")
    RestObject updateBooking(@Header("username") String username,
                             @Header("password") String password,
                             @Path("idExt") String idExt,
                             @Query("dlkeyAuthorization") String dlKeyAutho);
}
