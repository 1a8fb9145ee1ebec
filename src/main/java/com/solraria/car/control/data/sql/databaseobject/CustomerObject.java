/*
 * Holds a customer's support contacts, name and permission flags, read from JSON through Gson's
 * SerializedName keys and mirrored to customerInfo_ columns through the InterfaceDB pair.
 * getContentValues writes each non-null field under its column, and populateObjectWithCursor reads
 * the same columns back, turning the integer flag columns into Booleans. toString joins the
 * contacts and flags into one line of text.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class CustomerObject implements InterfaceDB {

    private Long id;
    @SerializedName("cellphoneSupport")
    private String cellphoneSupport;
    @SerializedName("emailSupport")
    private String emailSupport;
    /**
     * Field canShareKey is filled from the JSON key userCanShareKey and stored in column
     * customerInfo_userCanShareKey, so the field name matches neither.
     */
    @SerializedName("userCanShareKey")
    private Boolean canShareKey;
    @SerializedName("isFreeFloatingFleet")
    private Boolean isFreeFloatingFleet;
    @SerializedName("vehicleClassAllowed")
    private Boolean vehicleClassAllowed;
    @SerializedName("privateUsageAllowed")
    private Boolean privateUsageAllowed;
    @SerializedName("firstname")
    private String firstname;
    @SerializedName("lastname")
    private String lastname;

    /**
     * Every field starts null, including the four flags, so a fresh object writes an empty
     * ContentValues.
     */
    public CustomerObject() {
        super();
    }

    /**
     * The parameters take isFreeFloatingFleet before canShareKey, unlike the field order, and
     * firstname and lastname stay null.
     */
    public CustomerObject(Long id, String cellphoneSupport, String emailSupport, Boolean isFreeFloatingFleet, Boolean canShareKey, Boolean vehicleClassAllowed, Boolean privateUsageAllowed) {
        super();
        this.id = id;
        this.cellphoneSupport = cellphoneSupport;
        this.emailSupport = emailSupport;
        this.isFreeFloatingFleet = isFreeFloatingFleet;
        this.canShareKey = canShareKey;
        this.vehicleClassAllowed = vehicleClassAllowed;
        this.privateUsageAllowed = privateUsageAllowed;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCellphoneSupport() {
        return cellphoneSupport;
    }

    public void setCellphoneSupport(String cellphoneSupport) {
        this.cellphoneSupport = cellphoneSupport;
    }

    public String getEmailSupport() {
        return emailSupport;
    }

    public void setEmailSupport(String emailSupport) {
        this.emailSupport = emailSupport;
    }

    public Boolean getIsFreeFloatingFleet() {
        return isFreeFloatingFleet;
    }

    public void setIsFreeFloatingFleet(Boolean isFreeFloatingFleet) {
        this.isFreeFloatingFleet = isFreeFloatingFleet;
    }

    public Boolean getCanShareKey() {
        return canShareKey;
    }

    public void setCanShareKey(Boolean canShareKey) {
        this.canShareKey = canShareKey;
    }

    public Boolean getPrivateUsageAllowed() {
        return privateUsageAllowed;
    }

    public void setPrivateUsageAllowed(Boolean privateUsageAllowed) {
        this.privateUsageAllowed = privateUsageAllowed;
    }

    public Boolean getVehicleClassAllowed() {
        return vehicleClassAllowed;
    }

    public void setVehicleClassAllowed(Boolean vehicleClassAllowed) {
        this.vehicleClassAllowed = vehicleClassAllowed;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        if (id != null) {
            values.put("_id", id);
        }
        if (cellphoneSupport != null) {
            values.put("customerInfo_cellphoneSupport", cellphoneSupport);
        }
        if (firstname != null) {
            values.put("customerInfo_firstname", firstname);
        }
        if (lastname != null) {
            values.put("customerInfo_lastname", lastname);
        }
        if (emailSupport != null) {
            values.put("customerInfo_emailSupport", emailSupport);
        }
        if (isFreeFloatingFleet != null) {
            values.put("customerInfo_isFreeFloatingFleet", isFreeFloatingFleet);
        }
        if (canShareKey != null) {
            values.put("customerInfo_userCanShareKey", canShareKey);
        }
        if (vehicleClassAllowed != null) {
            values.put("customerInfo_vehicleClassAllowed", vehicleClassAllowed);
        }
        if (privateUsageAllowed != null) {
            values.put("customerInfo_privateUsageAllowed", privateUsageAllowed);
        }
        return values;
    }

    @Override
    public void populateObjectWithCursor(Cursor cursor) {
        for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
            if (cursor.getColumnName(i).equalsIgnoreCase("_id")) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("customerInfo_cellphoneSupport")) {
                cellphoneSupport = cursor.getString(cursor.getColumnIndex("customerInfo_cellphoneSupport"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("customerInfo_firstname")) {
                firstname = cursor.getString(cursor.getColumnIndex("customerInfo_firstname"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("customerInfo_lastname")) {
                lastname = cursor.getString(cursor.getColumnIndex("customerInfo_lastname"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("customerInfo_emailSupport")) {
                emailSupport = cursor.getString(cursor.getColumnIndex("customerInfo_emailSupport"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("customerInfo_isFreeFloatingFleet")) {
                isFreeFloatingFleet = cursor.getInt(cursor.getColumnIndex("customerInfo_isFreeFloatingFleet")) != 0;
            } else if (cursor.getColumnName(i).equalsIgnoreCase("customerInfo_userCanShareKey")) {
                canShareKey = cursor.getInt(cursor.getColumnIndex("customerInfo_userCanShareKey")) != 0;
            } else if (cursor.getColumnName(i).equalsIgnoreCase("customerInfo_vehicleClassAllowed")) {
                vehicleClassAllowed = cursor.getInt(cursor.getColumnIndex("customerInfo_vehicleClassAllowed")) != 0;
            } else if (cursor.getColumnName(i).equalsIgnoreCase("customerInfo_privateUsageAllowed")) {
                privateUsageAllowed = cursor.getInt(cursor.getColumnIndex("customerInfo_privateUsageAllowed")) != 0;
            }
        }
    }

    @Override
    public String toString() {
        return "Cellphone: " + cellphoneSupport + ", Email: " + emailSupport + ", Can share key: " + canShareKey + ", Free floating: " + isFreeFloatingFleet
                + ", Private usage: " + privateUsageAllowed + ", Vehicle class: " + vehicleClassAllowed;
    }
}
