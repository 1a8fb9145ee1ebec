/*
 * Holds one snapshot of a vehicle's status: mileage, energy levels, lock and engine state, warning
 * lamps, charging cable, fuel unit, last operation and GPS position. Values come from a hex status
 * frame decoded by createFromRawString, from an EventByte mapped by setOperationCodeAndState, or
 * from a database row via populateObjectWithCursor, and getContentValues writes them back under
 * synthesis_ column names. The fuel unit is kept as a raw integer and converted to and from
 * FuelUnit only in its accessors. Every field is boxed so null can mean not known, and null fields
 * are left out of the stored map.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

import com.solraria.car.control.data.objects.EventByte;
import com.solraria.car.control.data.objects.FuelUnit;

public class SynthesisObject implements InterfaceDB {

    /**
     * createFromRawString sets all five of these from one flags byte, but only isConnectedToLoader
     * is written by getContentValues and read back by populateObjectWithCursor. The engine, door
     * and lamp flags therefore exist only in memory.
     */
    private Boolean isConnectedToLoader, isEngineRunning, isDoorsLocked, checkEngineLamp, malfunctionIndicatorLamp;
    /**
     * operationCode and operationState receive their text from setOperationCodeAndState. The two
     * dates are kept as text exactly as they were set or read.
     */
    private String date, operationCode, operationState, gpsCaptureDate;
    /**
     * fuelUnit holds the integer from FuelUnit.getValue rather than the enum, so it can go
     * straight into ContentValues and come back with getInt.
     */
    private Integer state, mileageStart, mileageCurrent, energyStart, energyCurrent, energyReload, energyToEmpty, nextMaintenanceRange, idBooking, fuelUnit;
    private Long id, vehicleId;
    private Double gpsLat, gpsLong;
    private Float gpsAccuracy;
    /**
     * Kept only in memory; getContentValues does not store it.
     */
    private VehicleObject vehicleObject;

    public SynthesisObject() {
    }

    /**
     * The fuelUnit argument must be non-null, since getValue is called on it to keep its integer
     * value. Operation, GPS accuracy and capture date, and the engine, door and lamp flags, are
     * left null.
     */
    public SynthesisObject(Long id, String date, Integer state, Integer mileageStart, Integer mileageCurrent, Boolean isConnectedToLoader, Integer energyStart, Integer energyCurrent, Integer energyReload, Integer energyToEmpty, Integer nextMaintenanceRange, Integer idBooking, Long vehicleId, Double gpsLat, Double gpsLong, FuelUnit fuelUnit) {
        this.id = id;
        this.date = date;
        this.state = state;
        this.mileageStart = mileageStart;
        this.mileageCurrent = mileageCurrent;
        this.isConnectedToLoader = isConnectedToLoader;
        this.energyStart = energyStart;
        this.energyCurrent = energyCurrent;
        this.energyReload = energyReload;
        this.energyToEmpty = energyToEmpty;
        this.nextMaintenanceRange = nextMaintenanceRange;
        this.idBooking = idBooking;
        this.vehicleId = vehicleId;
        this.gpsLat = gpsLat;
        this.gpsLong = gpsLong;
        this.fuelUnit = fuelUnit.getValue();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getMileageStart() {
        return mileageStart;
    }

    public void setMileageStart(Integer mileageStart) {
        this.mileageStart = mileageStart;
    }

    public Integer getMileageCurrent() {
        return mileageCurrent;
    }

    public void setMileageCurrent(Integer mileageCurrent) {
        this.mileageCurrent = mileageCurrent;
    }

    public Boolean getIsConnectedToLoader() {
        return isConnectedToLoader;
    }

    public void setIsConnectedToLoader(Boolean isConnectedToLoader) {
        this.isConnectedToLoader = isConnectedToLoader;
    }

    public Integer getEnergyStart() {
        return energyStart;
    }

    public void setEnergyStart(Integer energyStart) {
        this.energyStart = energyStart;
    }

    public Integer getEnergyCurrent() {
        return energyCurrent;
    }

    public void setEnergyCurrent(Integer energyCurrent) {
        this.energyCurrent = energyCurrent;
    }

    public Integer getEnergyReload() {
        return energyReload;
    }

    public void setEnergyReload(Integer energyReload) {
        this.energyReload = energyReload;
    }

    public Integer getEnergyToEmpty() {
        return energyToEmpty;
    }

    public void setEnergyToEmpty(Integer energyToEmpty) {
        this.energyToEmpty = energyToEmpty;
    }

    public Integer getNextMaintenanceRange() {
        return nextMaintenanceRange;
    }

    public void setNextMaintenanceRange(Integer nextMaintenanceRange) {
        this.nextMaintenanceRange = nextMaintenanceRange;
    }

    public Integer getIdBooking() {
        return idBooking;
    }

    public void setIdBooking(Integer idBooking) {
        this.idBooking = idBooking;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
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

    public VehicleObject getVehicleObject() {
        return vehicleObject;
    }

    public void setVehicleObject(VehicleObject vehicleObject) {
        this.vehicleObject = vehicleObject;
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

    public String getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(String operationCode) {
        this.operationCode = operationCode;
    }

    public String getOperationState() {
        return operationState;
    }

    public void setOperationState(String operationState) {
        this.operationState = operationState;
    }

    public Boolean getIsEngineRunning() {
        return isEngineRunning;
    }

    public void setIsEngineRunning(Boolean isEngineRunning) {
        this.isEngineRunning = isEngineRunning;
    }

    public Boolean getIsDoorsLocked() {
        return isDoorsLocked;
    }

    public void setIsDoorsLocked(Boolean isDoorsLocked) {
        this.isDoorsLocked = isDoorsLocked;
    }

    public Boolean getCheckEngineLamp() {
        return checkEngineLamp;
    }

    public void setCheckEngineLamp(Boolean checkEngineLamp) {
        this.checkEngineLamp = checkEngineLamp;
    }

    public Boolean getMalfunctionIndicatorLamp() {
        return malfunctionIndicatorLamp;
    }

    public void setMalfunctionIndicatorLamp(Boolean malfunctionIndicatorLamp) {
        this.malfunctionIndicatorLamp = malfunctionIndicatorLamp;
    }

    /**
     * A null unit is replaced by 0 and stored before conversion. After this call, getContentValues
     * therefore includes synthesis_fuelUnit with the value 0.
     */
    public FuelUnit getFuelUnit() {
        if (fuelUnit == null) {
            this.fuelUnit = 0;
        }
        return FuelUnit.valueOf(this.fuelUnit);
    }

    /**
     * Needs a non-null unit; its integer value is what getContentValues stores.
     */
    public void setFuelUnit(FuelUnit fuelUnit) {
        this.fuelUnit = fuelUnit.getValue();
    }

    /**
     * Maps a door or engine event to a code and a state: LOCK gives DOORS/CLOSE, UNLOCK gives
     * DOORS/OPEN, ENGINE_STARTED gives ENGINE/START and ENGINE_STOPED gives ENGINE/STOP. Any
     * status other than OK or OPERATION_DONE adds _KO, so LOCK with a failed status gives
     * DOORS/CLOSE_KO. A null event, or any other operation, leaves both fields unchanged.
     */
    public void setOperationCodeAndState(EventByte eb) {
        if (eb != null) {

            switch (eb.getOperationExtended()) {
                case LOCK:
                    this.operationCode = "DOORS";
                    switch (eb.getStatusExtended()) {
                        case OK:
                        case OPERATION_DONE:
                            this.operationState = "CLOSE";
                            break;
                        default:
                            this.operationState = "CLOSE_KO";
                            break;
                    }
                    break;

                case UNLOCK:
                    this.operationCode = "DOORS";
                    switch (eb.getStatusExtended()) {
                        case OK:
                        case OPERATION_DONE:
                            this.operationState = "OPEN";
                            break;
                        default:
                            this.operationState = "OPEN_KO";
                            break;
                    }

                    break;

                case ENGINE_STARTED:
                    this.operationCode = "ENGINE";
                    switch (eb.getStatusExtended()) {
                        case OK:
                        case OPERATION_DONE:
                            this.operationState = "START";
                            break;
                        default:
                            this.operationState = "START_KO";
                            break;
                    }
                    break;

                case ENGINE_STOPED:
                    this.operationCode = "ENGINE";
                    switch (eb.getStatusExtended()) {
                        case OK:
                        case OPERATION_DONE:
                            this.operationState = "STOP";
                            break;
                        default:
                            this.operationState = "STOP_KO";
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Decodes a status frame given as hexadecimal text, two characters per byte, and returns false
     * without touching any field when the checksum fails. The first byte is the checksum and the
     * rest are read at fixed character offsets. The string must have an even length and at least
     * 40 characters, or substring throws, and a non-hex pair makes Integer.valueOf throw
     * NumberFormatException.
     */
    public boolean createFromRawString(String rawString) {
        boolean parsingOK = true;

        Integer checksum = 0;
        // XOR of every hex byte following the leading checksum byte
        for (int i = 2; i < rawString.length(); i += 2) {
            // Each pair is a value from 0 to 255, so the XOR stays in that range. For the body 01
            // 02 the running value goes 0, 1, 3, and a frame whose first pair is 03 then passes
            // the check below.
            checksum = checksum ^ Integer.valueOf(rawString.substring(i, i + 2), 16);
        }

        // Check the checksum
        if (Integer.valueOf(checksum & 0xFF).equals(Integer.valueOf(rawString.substring(0, 2), 16))) {
            // Mileages are three-byte values read as one hex number, so they range from 0 to
            // 16,777,215; for example 0186A0 reads as 100000.
            mileageCurrent = Integer.valueOf(rawString.substring(2, 8), 16);
            // Only the low seven bits are kept, so energy levels fall in 0 to 127; a byte E4
            // becomes 0x64, that is 100.
            energyCurrent = Integer.valueOf(rawString.substring(8, 10), 16) & 0x7F;

            mileageStart = Integer.valueOf(rawString.substring(10, 16), 16);
            energyStart = Integer.valueOf(rawString.substring(16, 18), 16) & 0x7F;

            // The same seven-bit mask applies to the reload energy. energyToEmpty is instead a
            // full two-byte value from characters 36 to 39, ranging from 0 to 65535.
            energyReload = Integer.valueOf(rawString.substring(18, 20), 16) & 0x7F;
            energyToEmpty = Integer.valueOf(rawString.substring(36, 40), 16);

            // Reads bit 3 of the flags byte at characters 26 and 27. byteValue makes the byte
            // signed, but the mask keeps only bit 3, so the sign does not matter; flags 2C give
            // true.
            isEngineRunning = ((Integer.valueOf(rawString.substring(26, 28), 16).byteValue() & 0x08) >> 3) == 1;

            // Reads bit 4 of the same byte: with 2C it is clear, so isDoorsLocked is false, while
            // 3C would make it true.
            isDoorsLocked = ((Integer.valueOf(rawString.substring(26, 28), 16).byteValue() & 0x10) >> 4) == 1;
            // Three bytes at characters 20 to 25, so 0 to 16,777,215.
            nextMaintenanceRange = Integer.valueOf(rawString.substring(20, 26), 16);

            // Flags byte: bit 0 malfunction lamp, bit 1 check engine lamp, bit 2 charging cable, bits 5+ fuel unit
            Integer flags = Integer.valueOf(rawString.substring(26, 28), 16);
            // With flags 2C, bits 0 and 1 are clear and bit 2 is set, so both lamps are false and
            // isConnectedToLoader is true.
            malfunctionIndicatorLamp = (flags & 0x01) != 0;
            checkEngineLamp = (flags & 0x02) != 0;
            isConnectedToLoader = (flags & 0x04) != 0;

            // Clearing the low five bits and shifting right by five leaves bits 5 to 7, a value
            // from 0 to 7; 2C gives 0x20 >> 5 = 1.
            fuelUnit = (Integer.valueOf(rawString.substring(26, 28), 16) & ~0x1F) >> 5;

        } else {
            // On a mismatch no field has been assigned yet, so the object keeps its previous
            // state.
            parsingOK = false;
        }

        return parsingOK;
    }

    /**
     * Get the ContentValues of the SynthesisObject.
     *
     * @return the data of the SynthesisObject
     */
    @Override
    public ContentValues getContentValues() {
        // Only non-null fields are added. A map built after createFromRawString alone therefore
        // carries no _id, date or vehicle id, and also omits the engine, door and lamp flags,
        // which have no column here.
        ContentValues values = new ContentValues();

        if (this.id != null) {
            values.put("_id", this.id);
        }
        if (this.date != null) {
            values.put("synthesis_date", this.date);
        }
        if (this.state != null) {
            values.put("synthesis_state", this.state);
        }
        if (this.operationCode != null) {
            values.put("synthesis_operationCode", this.operationCode);
        }
        if (this.operationState != null) {
            values.put("synthesis_operationState", this.operationState);
        }
        if (this.mileageStart != null) {
            values.put("synthesis_mileageStart", this.mileageStart);
        }
        if (this.mileageCurrent != null) {
            values.put("synthesis_mileageCurrent", this.mileageCurrent);
        }
        if (this.isConnectedToLoader != null) {
            // populateObjectWithCursor reads this column back as text and accepts either 1 or
            // true.
            values.put("synthesis_isConnectedToLoader", this.isConnectedToLoader);
        }
        if (this.energyStart != null) {
            // The energy fields are written under synthesis_battery column names, and
            // populateObjectWithCursor maps those names back to the energy fields.
            values.put("synthesis_batteryStart", this.energyStart);
        }
        if (this.energyCurrent != null) {
            values.put("synthesis_batteryCurrent", this.energyCurrent);
        }
        if (this.energyReload != null) {
            values.put("synthesis_batteryReload", this.energyReload);
        }
        if (this.energyToEmpty != null) {
            values.put("synthesis_batteryToEmpty", this.energyToEmpty);
        }
        if (this.nextMaintenanceRange != null) {
            values.put("synthesis_nextMaintenanceRange", this.nextMaintenanceRange);
        }
        if (this.idBooking != null) {
            values.put("synthesis_id_booking", this.idBooking);
        }
        if (this.vehicleId != null) {
            values.put("synthesis_vehicle_id", this.vehicleId);
        }
        if (this.gpsLat != null) {
            values.put("synthesis_gpsLat", this.gpsLat);
        }
        if (this.gpsLong != null) {
            values.put("synthesis_gpsLong", this.gpsLong);
        }
        if (this.gpsCaptureDate != null) {
            values.put("synthesis_gpsCaptureDate", this.gpsCaptureDate);
        }
        if (this.gpsAccuracy != null) {
            values.put("synthesis_gpsAccuracy", this.gpsAccuracy);
        }
        if (this.fuelUnit != null) {
            // Written as the raw integer, not as the FuelUnit enum.
            values.put("synthesis_fuelUnit", this.fuelUnit);
        }

        return values;
    }

    /**
     * Populate the SynthesisObject with the given cursor.
     *
     * @param cursor that contains data of a synthesis object
     */
    @Override
    public void populateObjectWithCursor(Cursor cursor) {
        // Reads the current row, so the cursor must already be moved onto a row. Names are
        // compared ignoring case, and columns that are not present leave their fields unchanged.
        // The id is accepted as _id, synthesis._id or synthesis_id; if several appear, the last
        // one in column order wins.
        final int columnCount = cursor.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            if (cursor.getColumnName(i).equalsIgnoreCase("_id")) {
                this.id = cursor.getLong(cursor.getColumnIndex("_id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis._id")) {
                this.id = cursor.getLong(cursor.getColumnIndex("synthesis._id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_id")) {
                this.id = cursor.getLong(cursor.getColumnIndex("synthesis_id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_date")) {
                this.date = cursor.getString(cursor.getColumnIndex("synthesis_date"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_state")) {
                this.state = cursor.getInt(cursor.getColumnIndex("synthesis_state"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_operationCode")) {
                this.operationCode = cursor.getString(cursor.getColumnIndex("synthesis_operationCode"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_operationState")) {
                this.operationState = cursor.getString(cursor.getColumnIndex("synthesis_operationState"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_mileageStart")) {
                this.mileageStart = cursor.getInt(cursor.getColumnIndex("synthesis_mileageStart"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_mileageCurrent")) {
                this.mileageCurrent = cursor.getInt(cursor.getColumnIndex("synthesis_mileageCurrent"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_isConnectedToLoader")) {
                // Booleans are stored by ContentValues as 1/0
                String connected = cursor.getString(cursor.getColumnIndex("synthesis_isConnectedToLoader"));
                // Boolean.parseBoolean ignores case and returns false for null. So 1, true or TRUE
                // give true, and 0, NULL or any other text give false.
                this.isConnectedToLoader = "1".equals(connected) || Boolean.parseBoolean(connected);
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_batteryToEmpty")) {
                this.energyToEmpty = cursor.getInt(cursor.getColumnIndex("synthesis_batteryToEmpty"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_batteryStart")) {
                this.energyStart = cursor.getInt(cursor.getColumnIndex("synthesis_batteryStart"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_batteryCurrent")) {
                this.energyCurrent = cursor.getInt(cursor.getColumnIndex("synthesis_batteryCurrent"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_batteryReload")) {
                this.energyReload = cursor.getInt(cursor.getColumnIndex("synthesis_batteryReload"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_nextMaintenanceRange")) {
                this.nextMaintenanceRange = cursor.getInt(cursor.getColumnIndex("synthesis_nextMaintenanceRange"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_id_booking")) {
                this.idBooking = cursor.getInt(cursor.getColumnIndex("synthesis_id_booking"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_vehicle_id")) {
                this.vehicleId = cursor.getLong(cursor.getColumnIndex("synthesis_vehicle_id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_gpsLat")) {
                this.gpsLat = cursor.getDouble(cursor.getColumnIndex("synthesis_gpsLat"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_gpsLong")) {
                this.gpsLong = cursor.getDouble(cursor.getColumnIndex("synthesis_gpsLong"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_gpsCaptureDate")) {
                this.gpsCaptureDate = cursor.getString(cursor.getColumnIndex("synthesis_gpsCaptureDate"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_gpsAccuracy")) {
                this.gpsAccuracy = cursor.getFloat(cursor.getColumnIndex("synthesis_gpsAccuracy"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("synthesis_fuelUnit")) {
                this.fuelUnit = cursor.getInt(cursor.getColumnIndex("synthesis_fuelUnit"));
            }
        }
    }

}
