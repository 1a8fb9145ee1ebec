/*
 * Holds one outgoing key-sharing entry, made up of an expiry, an allowed distance and a
 * destination phone, and maps it to keysharing_ columns through the InterfaceDB pair. Field names
 * differ from the columns: dateLimit is stored in keysharing_expiryDate, mileageLimit in
 * keysharing_allowedDistance and destinationPhone in keysharing_destination, and both methods use
 * the same pairing.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

public class KeySharingObject implements InterfaceDB {

    private Long id;
    private String dateLimit;
    private Integer mileageLimit;
    private String destinationPhone;

    public KeySharingObject() {
        super();
    }

    public KeySharingObject(Long id, String dateLimit, Integer mileageLimit, String destinationPhone) {
        super();
        this.id = id;
        this.dateLimit = dateLimit;
        this.mileageLimit = mileageLimit;
        this.destinationPhone = destinationPhone;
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

    public String getDestinationPhone() {
        return destinationPhone;
    }

    public void setDestinationPhone(String destinationPhone) {
        this.destinationPhone = destinationPhone;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        if (id != null) {
            values.put("_id", id);
        }
        if (dateLimit != null) {
            values.put("keysharing_expiryDate", dateLimit);
        }
        if (mileageLimit != null) {
            values.put("keysharing_allowedDistance", mileageLimit);
        }
        if (destinationPhone != null) {
            values.put("keysharing_destination", destinationPhone);
        }
        return values;
    }

    @Override
    public void populateObjectWithCursor(Cursor cursor) {
        for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
            if (cursor.getColumnName(i).equalsIgnoreCase("_id")) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("keysharing_expiryDate")) {
                dateLimit = cursor.getString(cursor.getColumnIndex("keysharing_expiryDate"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("keysharing_allowedDistance")) {
                mileageLimit = cursor.getInt(cursor.getColumnIndex("keysharing_allowedDistance"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("keysharing_destination")) {
                destinationPhone = cursor.getString(cursor.getColumnIndex("keysharing_destination"));
            }
        }
    }

}
