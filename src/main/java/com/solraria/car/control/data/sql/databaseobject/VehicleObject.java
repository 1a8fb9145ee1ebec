/*
 * Holds one vehicle's data in a form that Gson can fill from JSON and that the SQLite layer can
 * write with getContentValues and rebuild with populateObjectWithCursor, using vehicle_-prefixed
 * column names in both directions. Event bytes for the vehicle take two paths. setEventByte stores
 * the byte on the object and passes it to the last synthesis entry. processEventByteOnVehicle
 * turns a finished lock, unlock, engine-start or engine-stop event into a value in the app's
 * default SharedPreferences. Motor, doors and connection state therefore live in preferences
 * shared by every instance, not in the object's fields.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.objects.EventByte;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;

/**
 * This class is POJO class for the vehicle table; used by GSON.
 */

public class VehicleObject implements InterfaceDB {

    /**
     * Tag passed to AppLogger for every debug line this class writes.
     */
    private static final String TAG = "VehicleObject";

    /* Keys for values stored in SharedPreferences */
    private static final String PREFERENCE_KEY_VEHICLE_MOTOR_STATE = "vehicleMotorState";
    /**
     * Both keys are written by the setters below through the default SharedPreferences, so any
     * reader must use the same default preferences and these exact strings.
     */
    private static final String PREFERENCE_KEY_VEHICLE_DOORS_STATE = "vehicleDoorsState";

    @SerializedName("brand")
    private String brand;
    @SerializedName("model")
    private String model;
    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private Integer type;
    @SerializedName("lockingSystem")
    private Integer lockingSystem;
    @SerializedName("vin")
    private String vin;
    @SerializedName("gpsLat")
    private Double gpsLat;
    @SerializedName("gpsLong")
    private Double gpsLong;
    @SerializedName("plate")
    private String plate;
    /**
     * Gson maps the JSON name vehicleClass onto this field, while the database column is
     * vehicle_class.
     */
    @SerializedName("vehicleClass")
    private Integer classType;
    /**
     * Has no SerializedName, so Gson matches it by the field name state; it is stored in the
     * vehicle_state column.
     */
    private Integer state;
    @SerializedName("energyLevel")
    private Integer energyLevel;
    @SerializedName("mileage")
    private Integer mileage;
    /**
     * Filled from the JSON key parking; the end parking name below has no annotation, so Gson
     * matches it by its own field name.
     */
    @SerializedName("parking")
    private String startParkingName;
    private String endParkingName;

    /**
     * Persisted as vehicle_serialNumber but not set by the long constructor, so it is filled only
     * by its setter, by Gson or from a cursor.
     */
    private String serialNumber;

    /**
     * Starts as an empty entry so setEventByte can forward to it without a null check; replacing
     * it with null through the setter makes setEventByte throw.
     */
    private SynthesisObject lastSynthesisObject = new SynthesisObject();
    /**
     * Kept in memory only: getContentValues and populateObjectWithCursor do not touch this list,
     * the last entry or the event byte.
     */
    private List<SynthesisObject> synthesisObjects = new ArrayList<>();

    /**
     * Starts as a three-byte value so getEventByte returns an object before any event arrives.
     */
    private EventByte eventByte = new EventByte(new byte[]{0x00, 0x00, 0x00});

    // Sql id
    private Long id;

    public VehicleObject (){

    }

    /**
     * Sets only the position; every other field, including id, stays null, so getContentValues
     * would emit just the two GPS columns.
     */
    public VehicleObject(Double latitude, Double longitude){
        this.gpsLat = latitude;
        this.gpsLong = longitude;
    }

    /**
     * Copies each argument as given without checks; plateId and classId fill plate and classType,
     * and serialNumber is left null.
     */
    public VehicleObject(Long id, String brand, String model, String name,
                         Integer type, Integer lockingSystem, String vin, Double gpsLat,
                         Double gpsLong, String plateId,  Integer classId, Integer state,
                         Integer energyLevel, Integer mileage, String startParking, String endParking){
        this.id = id;
        this.brand = brand;
        this.model = model;
        this.name = name;
        this.type = type;
        this.lockingSystem = lockingSystem;
        this.vin = vin;
        this.gpsLat = gpsLat;
        this.gpsLong = gpsLong;
        this.plate = plateId;
        this.classType = classId;
        this.state = state;
        this.energyLevel = energyLevel;
        this.mileage = mileage;
        this.startParkingName = startParking;
        this.endParkingName = endParking;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getLockingSystem() {
        return lockingSystem;
    }

    public void setLockingSystem(Integer lockingSystem) {
        this.lockingSystem = lockingSystem;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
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

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public Integer getClassType() {
        return classType;
    }

    public void setClassType(Integer classType) {
        this.classType = classType;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getEnergyLevel() {
        return energyLevel;
    }

    public void setEnergyLevel(Integer energyLevel) {
        this.energyLevel = energyLevel;
    }

    public Integer getMileage() {
        return mileage;
    }

    public void setMileage(Integer mileage) {
        this.mileage = mileage;
    }

    public String getStartParkingName() {
        return startParkingName;
    }

    public void setStartParkingName(String startParkingName) {
        this.startParkingName = startParkingName;
    }

    public String getEndParkingName() {
        return endParkingName;
    }

    public void setEndParkingName(String endParkingName) {
        this.endParkingName = endParkingName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public List<SynthesisObject> getSynthesisObjects() {
        return synthesisObjects;
    }

    public void setSynthesisObjects(List<SynthesisObject> synthesisObject) {
        this.synthesisObjects = synthesisObject;
    }

    public SynthesisObject getLastSynthesisObject() {
        return lastSynthesisObject;
    }

    public void setLastSynthesisObject(SynthesisObject synthesisObject) {
        this.lastSynthesisObject = synthesisObject;
    }

    public EventByte getEventByte() {
        return eventByte;
    }

    /**
     * The argument must be non-null, since the log line calls its toString. The byte is stored
     * first and then handed to the current last synthesis entry, so that entry takes the same byte
     * that getEventByte now returns.
     */
    public void setEventByte(EventByte eventByte) {
        AppLogger.log(Log.DEBUG, TAG, "setEventByte() Set EventByte : " + eventByte.toString());
        this.eventByte = eventByte;
        lastSynthesisObject.setOperationCodeAndState(eventByte);
    }

    /**
     * Writes through apply(), which updates the in-memory preferences at once and saves to disk in
     * the background. The log names any value other than VEHICLE_MOTOR_STATE_START as Stopped, but
     * the exact int passed in is what gets stored.
     */
    public void setVehicleMotorState(Context c, int motorState) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(c).edit();
        AppLogger.log(Log.DEBUG, TAG, "setVehicleMotorState() "
                + "Set vehicle motor state to: " + ((motorState == SekorManager.VEHICLE_MOTOR_STATE_START) ? "Started" : "Stopped"));
        editor.putInt(PREFERENCE_KEY_VEHICLE_MOTOR_STATE, motorState);
        editor.apply();
    }

    /**
     * Same pattern as the motor setter: any value other than VEHICLE_DOORS_STATE_LOCKED is logged
     * as Unlocked, yet it is stored unchanged under the doors key.
     */
    public void setVehicleDoorsState(Context c, int doorsState){
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(c).edit();
        AppLogger.log(Log.DEBUG, TAG, "setVehicleDoorsState() "
                + "Set vehicle doors state to: " + ((doorsState == SekorManager.VEHICLE_DOORS_STATE_LOCKED) ? "Locked" : "Unlocked"));
        editor.putInt(PREFERENCE_KEY_VEHICLE_DOORS_STATE, doorsState);
        editor.apply();
    }

    public void setConnectedToVehicle(Context c, boolean isConnectedToVehicle){
        AppLogger.log(Log.DEBUG, TAG,  "setConnectedToVehicle() Set to "+ isConnectedToVehicle);
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(c).edit();
        // The key is a literal rather than one of the constants above, so readers must repeat this
        // exact string.
        editor.putBoolean("isConnectedToVehicle", isConnectedToVehicle);
        editor.apply();
    }

    /**
     * Only changes preferences, never this object's fields or its stored event byte. Operation and
     * status must match together: a LOCK with status OPERATION_DONE stores the locked doors state.
     * A LOCK with any other status, or an engine event with a status other than OK, falls through
     * every branch and writes nothing. Since each branch tests a different operation, at most one
     * write happens per call.
     */
    public void processEventByteOnVehicle(Context context, EventByte eventByte){
        AppLogger.log(Log.DEBUG, TAG,
                "processEventByteOnVehicle() Set EventByte : " + eventByte.toString());

        // Doors: 1 = locked, 2 = unlocked; motor: 1 = started, 2 = stopped
        if(eventByte.getOperationExtended() == EventByte.OperationExtended.LOCK
                && eventByte.getStatusExtended() == EventByte.StatusExtended.OPERATION_DONE){
            setVehicleDoorsState(context, SekorManager.VEHICLE_DOORS_STATE_LOCKED);
        }else if(eventByte.getOperationExtended() == EventByte.OperationExtended.UNLOCK
                && eventByte.getStatusExtended() == EventByte.StatusExtended.OPERATION_DONE){
            setVehicleDoorsState(context, SekorManager.VEHICLE_DOORS_STATE_UNLOCKED);
        }else if(eventByte.getOperationExtended() == EventByte.OperationExtended.ENGINE_STARTED
                && eventByte.getStatusExtended() == EventByte.StatusExtended.OK){
            setVehicleMotorState(context, SekorManager.VEHICLE_MOTOR_STATE_START);
        }else if(eventByte.getOperationExtended() == EventByte.OperationExtended.ENGINE_STOPED
                && eventByte.getStatusExtended() == EventByte.StatusExtended.OK){
            setVehicleMotorState(context, SekorManager.VEHICLE_MOTOR_STATE_STOP);
        }
    }

    @Override
    public ContentValues getContentValues() {
        // Only non-null fields become entries, so a null field leaves its column out: an insert
        // then gets the column's default or NULL, and an update leaves the stored value alone. For
        // example, an object built with only latitude 48.1 and longitude 11.5 yields just
        // vehicle_gpsLat=48.1 and vehicle_gpsLong=11.5.
        ContentValues values = new ContentValues();

        if (id != null) values.put("_id", id);
        if (brand != null) values.put("vehicle_brand", brand);
        if (model != null) values.put("vehicle_model", model);
        if (name != null) values.put("vehicle_name", name);
        if (type != null) values.put("vehicle_type", type);
        if (lockingSystem != null)
            values.put("vehicle_lockingSystem", lockingSystem);
        if (vin != null) values.put("vehicle_vin", vin);
        if (gpsLat != null) values.put("vehicle_gpsLat", gpsLat);
        if (gpsLong != null) values.put("vehicle_gpsLong", gpsLong);
        if(serialNumber != null) values.put("vehicle_serialNumber",
                serialNumber);
        if (plate != null) values.put("vehicle_plate",plate);
        if (classType != null) values.put("vehicle_class", classType);
        if (state!= null) values.put("vehicle_state", state);
        if (energyLevel != null)
            values.put("vehicle_energyLevel",energyLevel);
        if (mileage != null) values.put("vehicle_mileage", mileage);
        if (startParkingName != null)
            values.put("vehicle_startParking",startParkingName);
        if (endParkingName != null)
            values.put("vehicle_endParking", endParkingName);

        return values;
    }

    @Override
    public void populateObjectWithCursor(Cursor cursor) {
        // Reads only the row the cursor currently points at, so the caller must move it to a row
        // first. Each column name is compared without regard to case, and unknown columns are
        // skipped. Fields with no matching column keep their previous values, which lets a join or
        // partial projection fill just part of the object.
        int ncol = cursor.getColumnCount();

        for (int j = 0; j < ncol; j++) {
            // The id can arrive under three names: plain _id, table-qualified vehicle._id, or
            // vehicle_id. If several are present, the last one in column order wins.
            if (cursor.getColumnName(j).equalsIgnoreCase("_id")) {
                this.id = cursor.getLong(cursor.getColumnIndex("_id"));
            }else if(cursor.getColumnName(j).equalsIgnoreCase(
                    "vehicle._id")) {
                this.id = cursor.getLong(cursor.getColumnIndex(
                        "vehicle._id"));
            }else if(cursor.getColumnName(j).equalsIgnoreCase(
                    "vehicle_id")){
                this.id = cursor.getLong(cursor.getColumnIndex(
                        "vehicle_id"));
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_brand")) {
                this.brand = cursor.getString(cursor.getColumnIndex("vehicle_brand"));
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_model")) {
                this.model = cursor.getString(cursor.getColumnIndex("vehicle_model"));
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_name")) {
                this.name = cursor.getString(cursor.getColumnIndex("vehicle_name"));
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_serialNumber")) {
                this.serialNumber = cursor.getString(cursor.getColumnIndex(
                        "vehicle_serialNumber"));
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_type")) {
                // A SQL NULL comes back as null here and for class, state, energy and mileage;
                // locking system and GPS read it as 0, which their callers rely on.
                this.type = cursor.isNull(j) ? null : cursor.getInt(j);
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_lockingSystem")) {
                this.lockingSystem = cursor.getInt(cursor.getColumnIndex("vehicle_lockingSystem"));
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_vin")) {
                this.vin = cursor.getString(cursor.getColumnIndex("vehicle_vin"));
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_gpsLat")) {
                this.gpsLat = cursor.getDouble(cursor.getColumnIndex("vehicle_gpsLat"));
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_gpsLong")) {
                this.gpsLong = cursor.getDouble(cursor.getColumnIndex("vehicle_gpsLong"));
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_plate")) {
                this.plate = cursor.getString(cursor.getColumnIndex("vehicle_plate"));
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_class")) {
                this.classType = cursor.isNull(j) ? null : cursor.getInt(j);
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_state")) {
                this.state = cursor.isNull(j) ? null : cursor.getInt(j);
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_energyLevel")) {
                this.energyLevel = cursor.isNull(j) ? null : cursor.getInt(j);
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_mileage")) {
                this.mileage = cursor.isNull(j) ? null : cursor.getInt(j);
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_startParking")) {
                this.startParkingName = cursor.getString(cursor.getColumnIndex("vehicle_startParking"));
            }else if (cursor.getColumnName(j).equalsIgnoreCase("vehicle_endParking")) {
                this.endParkingName = cursor.getString(cursor.getColumnIndex("vehicle_endParking"));
            }

        }
    }

}
