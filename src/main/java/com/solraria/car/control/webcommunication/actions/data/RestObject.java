/*
 * Gson fills the public fields from the JSON keys named in each @SerializedName, with the two
 * nested classes shaping the "server" and "temporarykeys" entries. Because the class has a
 * no-argument constructor, Gson keeps field initializers for keys the reply omits: success stays
 * false, errorCode stays RETURNCODE_NOCONNECTION and the visual state list stays empty, while
 * other absent fields are null.
 */
package com.solraria.car.control.webcommunication.actions.data;

import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.databaseobject.CustomerObject;
import com.solraria.car.control.data.sql.databaseobject.ParkingObject;
import com.solraria.car.control.data.sql.databaseobject.TokenObject;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.data.sql.databaseobject.VisualStateCarObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all possible JSON fields of a server reply, parsed with Gson.
 */

public class RestObject {
    private static final String TAG = "RestObject";

    @SerializedName("success")
    public Boolean success = false;

    @SerializedName("errorCode")
    public Integer errorCode = SekorWSConsts.RETURNCODE_NOCONNECTION;

    @SerializedName("message")
    public String message;

    @SerializedName("token")
    public TokenObject token;

    @SerializedName("tokens")
    public List<TokenObject> tokens;

    @SerializedName("server")
    public ServerPublicKey mServerPublicKey;

    @SerializedName("customer")
    public CustomerObject customer;

    @SerializedName("booking")
    public BookingObject booking;

    @SerializedName("bookings")
    public List<BookingObject> bookings;

    @SerializedName("parkings")
    public List<ParkingObject> parkings;
    @SerializedName("visualStateCarArray")
    public List<VisualStateCarObject> visualStateCarObjects = new ArrayList<>();
    @SerializedName("vehicles")
    public List<VehicleObject> vehicles;

    @SerializedName("startedBooking")
    public BookingObject startedBooking;
    @SerializedName("time")
    public String time;
    @SerializedName("toStart")
    public Boolean toStart;

    @SerializedName("temporarykeys")
    public List<SharedKey> sharedKeys;


    public class ServerPublicKey {

        public String pemServerKey;

        @SerializedName("modulusServerKey")
        public String modulusServerKey;

        @SerializedName("exponentServerKey")
        public String exponentServerKey;

    }

    /**
     * One entry of the "temporarykeys" list; the date and mileage limits arrive and stay as
     * strings, with no parsing here.
     */
    public class SharedKey {

        @SerializedName("vehicle")
        public VehicleObject vehicleObject;

        @SerializedName("tempKey")
        public String tempKey;

        @SerializedName("dateLimit")
        public String dateLimit;

        @SerializedName("mileageLimit")
        public String mileageLimit;

        @SerializedName("ownerName")
        public String ownerName;

        @SerializedName("ownerCellphone")
        public String ownerCellphone;
    }

}
