/*
 * Holds one shared-key record, made up of an expiry date, a mileage limit, the vehicle VIN and the
 * owner's name and phone, stored in sharedkeys_ columns. getContentValues and
 * populateObjectWithCursor map these fields to and from one row, with field vin matching column
 * sharedkeys_vehicleVIN. The class has no JSON annotations, so values arrive through the
 * constructor, the setters or a cursor.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

public class KeySharedObject implements InterfaceDB {

    private Long id;
    private String dateLimit;
    private Integer mileageLimit;
    private String vin;
    private String ownerCellphone;
    private String ownerName;

    public KeySharedObject() {
        super();
    }

    /**
     * The parameters take ownerCellphone before ownerName; both are assigned by name, so the order
     * of the assignments has no effect.
     */
    public KeySharedObject(Long id, String dateLimit, Integer mileageLimit, String vin, String ownerCellphone, String ownerName) {
        super();
        this.id = id;
        this.dateLimit = dateLimit;
        this.mileageLimit = mileageLimit;
        this.vin = vin;
        this.ownerName = ownerName;
        this.ownerCellphone = ownerCellphone;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDateLimit() {
        return dateLimit;
    }

    public void setDateLimit(String dateLimit) {
        this.dateLimit = dateLimit;
    }

    public Integer getMileageLimit() {
        return mileageLimit;
    }

    public void setMileageLimit(Integer mileageLimit) {
        this.mileageLimit = mileageLimit;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerCellphone() {
        return ownerCellphone;
    }

    public void setOwnerCellphone(String ownerCellphone) {
        this.ownerCellphone = ownerCellphone;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        if (id != null) {
            values.put("_id", id);
        }
        if (dateLimit != null) {
            values.put("sharedkeys_dateLimit", dateLimit);
        }
        if (mileageLimit != null) {
            values.put("sharedkeys_mileageLimit", mileageLimit);
        }
        if (vin != null) {
            values.put("sharedkeys_vehicleVIN", vin);
        }
        if (ownerName != null) {
            values.put("sharedkeys_ownerName", ownerName);
        }
        if (ownerCellphone != null) {
            values.put("sharedkeys_ownerCellphone", ownerCellphone);
        }
        return values;
    }

    @Override
    public void populateObjectWithCursor(Cursor cursor) {
        for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
            if (cursor.getColumnName(i).equalsIgnoreCase("_id")) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("sharedkeys_dateLimit")) {
                dateLimit = cursor.getString(cursor.getColumnIndex("sharedkeys_dateLimit"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("sharedkeys_mileageLimit")) {
                mileageLimit = cursor.getInt(cursor.getColumnIndex("sharedkeys_mileageLimit"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("sharedkeys_vehicleVIN")) {
                vin = cursor.getString(cursor.getColumnIndex("sharedkeys_vehicleVIN"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("sharedkeys_ownerName")) {
                ownerName = cursor.getString(cursor.getColumnIndex("sharedkeys_ownerName"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("sharedkeys_ownerCellphone")) {
                ownerCellphone = cursor.getString(cursor.getColumnIndex("sharedkeys_ownerCellphone"));
            }
        }
    }

}
