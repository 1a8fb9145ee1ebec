/*
 * Holds one booking, filled either from server JSON through Gson, where SerializedName maps the
 * JSON keys onto fields, or from a SQLite cursor row, and turned back into a ContentValues row for
 * storage. The two InterfaceDB methods use the same bookings_ column names, so a row written by
 * getContentValues reads back through populateObjectWithCursor into the same scalar fields. The
 * nested vehicle, parking and synthesis objects, the key and the status flags live only in memory
 * and JSON, and neither database method reads or writes them.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BookingObject implements InterfaceDB {

    private Long id;
    /**
     * The JSON key startTime lands in startDate, and endTime in endDate below; getters and
     * database columns follow the field names, not the JSON keys.
     */
    @SerializedName("startTime")
    private String startDate;
    @SerializedName("endTime")
    private String endDate;
    private String actionDate;
    @SerializedName("parkingStart")
    private String startParking;
    @SerializedName("parkingEnd")
    private String endParking;
    private Integer state;
    /**
     * The JSON key idBookingExt fills this String, stored in column bookings_id_ext_client, while
     * idBooking fills idBookingConti, stored in bookings_id_ext, so JSON and column names pair up
     * crosswise.
     */
    @SerializedName("idBookingExt")
    private String idBookingClient;
    @SerializedName("idBooking")
    private Integer idBookingConti;
    @SerializedName("gpsLat")
    private Double gpsLat;
    @SerializedName("gpsLong")
    private Double gpsLong;
    /**
     * Without SerializedName, Gson matches these fields by their own names, so JSON keys
     * gpsAccuracy, gpsCaptureDate, actionDate, state and vehicleId must be spelled exactly like
     * the fields.
     */
    private Float gpsAccuracy;
    private String gpsCaptureDate;
    private Long vehicleId;
    @SerializedName("positionDetails")
    private String vehiclePositionDetails;
    @SerializedName("vehicle")
    private VehicleObject vehicleObject = new VehicleObject();
    private ParkingObject startParkingObject = new ParkingObject();
    private ParkingObject endParkingObject = new ParkingObject();
    /**
     * Starts as an empty list, so callers can iterate it before any synthesis data is set.
     */
    private List<SynthesisObject> synthesisObjects = new ArrayList<>();
    @SerializedName("key")
    private String key;
    /**
     * Wrapper Booleans that start as false, so their getters return false rather than null until a
     * setter or JSON assigns them.
     */
    @SerializedName("startable")
    private Boolean startable = false;
    @SerializedName("started")
    private Boolean started = false;
    @SerializedName("closed")
    private Boolean closed = false;
    @SerializedName("closable")
    private Boolean closable = false;
    @SerializedName("deleted")
    private Boolean deleted = false;

    public BookingObject() {
    }

    /**
     * Copies the given values into their matching fields; actionDate, gpsAccuracy, gpsCaptureDate,
     * vehicleId and vehiclePositionDetails stay null, so getContentValues leaves their columns
     * out.
     */
    public BookingObject(Long id, String startDate, String endDate, String startParking,
                         String endParking, Integer state, String idBookingClient,
                         Integer idBookingConti, Double gpsLat, Double gpsLong,
                         Integer clientId) {
        super();
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startParking = startParking;
        this.endParking = endParking;
        this.state = state;
        this.idBookingClient = idBookingClient;
        this.idBookingConti = idBookingConti;
        this.gpsLat = gpsLat;
        this.gpsLong = gpsLong;
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getActionDate() {
        return actionDate;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    public String getStartParking() {
        return startParking;
    }

    public void setStartParking(String startParking) {
        this.startParking = startParking;
    }

    public String getEndParking() {
        return endParking;
    }

    public void setEndParking(String endParking) {
        this.endParking = endParking;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getIdBookingConti() {
        return idBookingConti;
    }

    public void setIdBookingConti(Integer idBookingConti) {
        this.idBookingConti = idBookingConti;
    }

    public String getIdBookingClient() {
        return idBookingClient;
    }

    public void setIdBookingClient(String idBookingClient) {
        this.idBookingClient = idBookingClient;
    }

    public Double getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(Double gpsLat) {
        this.gpsLat = gpsLat;
    }

    public Double getGpsLong() {
        return gpsLong;
    }

    public void setGpsLong(Double gpsLong) {
        this.gpsLong = gpsLong;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public VehicleObject getVehicleObject() {
        return vehicleObject;
    }

    public void setVehicleObject(VehicleObject vehicleObject) {
        this.vehicleObject = vehicleObject;
    }

    public ParkingObject getStartParkingObject() {
        return startParkingObject;
    }

    public void setStartParkingObject(ParkingObject startParkingObject) {
        this.startParkingObject = startParkingObject;
    }

    public String getVehiclePositionDetails() {
        return vehiclePositionDetails;
    }

    public void setVehiclePositionDetails(String vehiclePositionDetails) {
        this.vehiclePositionDetails = vehiclePositionDetails;
    }

    public ParkingObject getEndParkingObject() {
        return endParkingObject;
    }

    public void setEndParkingObject(ParkingObject endParkingObject) {
        this.endParkingObject = endParkingObject;
    }

    public List<SynthesisObject> getSynthesisObjects() {
        return synthesisObjects;
    }

    public void setSynthesisObjects(List<SynthesisObject> synthesisObjects) {
        this.synthesisObjects = synthesisObjects;
    }

    public Float getGpsAccuracy() {
        return gpsAccuracy;
    }

    public void setGpsAccuracy(Float gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    public String getGpsCaptureDate() {
        return gpsCaptureDate;
    }

    public void setGpsCaptureDate(String gpsCaptureDate) {
        this.gpsCaptureDate = gpsCaptureDate;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Boolean getStartable() {
        return startable;
    }

    public void setStartable(Boolean startable) {
        this.startable = startable;
    }

    public Boolean getStarted() {
        return started;
    }

    public void setStarted(Boolean started) {
        this.started = started;
    }

    public Boolean getClosed() {
        return closed;
    }

    public void setClosed(Boolean closed) {
        this.closed = closed;
    }

    public Boolean getClosable() {
        return closable;
    }

    public void setClosable(Boolean closable) {
        this.closable = closable;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // A booking not yet stored has a null id and so carries no _id entry at all.
        if (id != null) {
            values.put("_id", id);
        }
        if (startDate != null) {
            values.put("bookings_startdate", startDate);
        }
        if (endDate != null) {
            values.put("bookings_enddate", endDate);
        }
        if (actionDate != null) {
            values.put("bookings_actiondate", actionDate);
        }
        if (startParking != null) {
            values.put("bookings_startParking", startParking);
        }
        if (endParking != null) {
            values.put("bookings_endParking", endParking);
        }
        if (state != null) {
            values.put("bookings_state", state);
        }
        if (idBookingClient != null) {
            values.put("bookings_id_ext_client", idBookingClient);
        }
        if (idBookingConti != null) {
            values.put("bookings_id_ext", idBookingConti);
        }
        if (gpsLat != null) {
            values.put("bookings_gpsLat", gpsLat);
        }
        if (gpsLong != null) {
            values.put("bookings_gpsLong", gpsLong);
        }
        if (gpsCaptureDate != null) {
            values.put("bookings_gpsCaptureDate", gpsCaptureDate);
        }
        if (gpsAccuracy != null) {
            values.put("bookings_gpsAccuracy", gpsAccuracy);
        }
        if (vehicleId != null) {
            values.put("bookings_vehicle_id", vehicleId);
        }
        if (vehiclePositionDetails != null) {
            values.put("bookings_position_details", vehiclePositionDetails);
        }
        return values;
    }

    @Override
    public void populateObjectWithCursor(Cursor cursor) {
        for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
            // The id is accepted under three names, _id, bookings._id and bookings_id, so queries
            // that qualify or alias the key still fill it; when more than one is present, the
            // later column in the cursor wins because each match overwrites id.
            if (cursor.getColumnName(i).equalsIgnoreCase("_id")) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("bookings._id")) {
                id = cursor.getLong(cursor.getColumnIndex("bookings._id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_id")) {
                id = cursor.getLong(cursor.getColumnIndex("bookings_id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_startdate")) {
                startDate = cursor.getString(cursor.getColumnIndex("bookings_startdate"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_enddate")) {
                endDate = cursor.getString(cursor.getColumnIndex("bookings_enddate"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_actiondate")) {
                actionDate = cursor.getString(cursor.getColumnIndex("bookings_actiondate"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_startParking")) {
                startParking = cursor.getString(cursor.getColumnIndex("bookings_startParking"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_endParking")) {
                endParking = cursor.getString(cursor.getColumnIndex("bookings_endParking"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_state")) {
                state = cursor.getInt(cursor.getColumnIndex("bookings_state"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_id_ext_client")) {
                idBookingClient = cursor.getString(cursor.getColumnIndex("bookings_id_ext_client"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_id_ext")) {
                idBookingConti = cursor.getInt(cursor.getColumnIndex("bookings_id_ext"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_gpsLat")) {
                gpsLat = cursor.getDouble(cursor.getColumnIndex("bookings_gpsLat"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_gpsLong")) {
                gpsLong = cursor.getDouble(cursor.getColumnIndex("bookings_gpsLong"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_gpsAccuracy")) {
                gpsAccuracy = cursor.getFloat(cursor.getColumnIndex("bookings_gpsAccuracy"));
            }else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_gpsCaptureDate")) {
                gpsCaptureDate = cursor.getString(cursor.getColumnIndex("bookings_gpsCaptureDate"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_vehicle_id")) {
                vehicleId = cursor.getLong(cursor.getColumnIndex("bookings_vehicle_id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("bookings_position_details")) {
                vehiclePositionDetails = cursor.getString(cursor.getColumnIndex("bookings_position_details"));
            }
        }
    }
}
