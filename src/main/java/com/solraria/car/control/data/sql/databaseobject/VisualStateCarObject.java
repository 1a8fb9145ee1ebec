/*
 * Holds one visual report, a picture path and remarks tied to a car's VIN and plate, and moves it
 * between Gson JSON fields and visualReports_-prefixed SQLite columns through getContentValues and
 * populateObjectWithCursor.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

/**
 * This class is POJO class for the visualReports table.
 */
public class VisualStateCarObject implements InterfaceDB {


    /**
     * Gson reads the JSON key vin, while the table column for it is visualReports_carVin.
     */
    @SerializedName("vin")
    private String vin;
    @SerializedName("plate")
    private String plate;
    @SerializedName("picturePath")
    private String picturePath;
    @SerializedName("pictureRemarks")
    private String pictureRemarks;


    // Sql id
    private Long id;

    public VisualStateCarObject(){
    }

    /**
     * There is no setter for the id. Within this class it is filled only by
     * populateObjectWithCursor, and until then getContentValues writes no _id.
     */
    public Long getId() {
        return id;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getPictureRemarks() {
        return pictureRemarks;
    }

    public void setPictureRemarks(String pictureRemarks) {
        this.pictureRemarks = pictureRemarks;
    }

    @Override
    public ContentValues getContentValues() {
        // As in the vehicle object, null fields are left out, so an update touches only the
        // columns that are set; a report with only a picture path yields the single entry
        // visualReports_picturePath.
        ContentValues values = new ContentValues();

        if (id != null) values.put("_id", id);
        if (vin != null) values.put("visualReports_carVin", vin);
        // The plate is stored as text, as written, so letters and leading zeros are kept.
        if (plate != null) values.put("visualReports_plate", plate);
        if (picturePath != null) values.put("visualReports_picturePath", picturePath);
        if (pictureRemarks != null) values.put("visualReports_pictureRemarks", pictureRemarks);

        return values;
    }

    @Override
    public void populateObjectWithCursor(Cursor cursor) {
        // Reads the current row only. The VIN comes from the visualReports_carVin column, the id
        // from any of three name forms with the last one present winning, and columns that match
        // nothing are ignored.
        int ncol = cursor.getColumnCount();

        for (int j = 0; j < ncol; j++) {
            if (cursor.getColumnName(j).equalsIgnoreCase("_id")) {
                this.id = cursor.getLong(cursor.getColumnIndex("_id"));
            }else if(cursor.getColumnName(j).equalsIgnoreCase(
                    "visualReports._id")) {
                this.id = cursor.getLong(cursor.getColumnIndex(
                        "visualReports._id"));
            }else if(cursor.getColumnName(j).equalsIgnoreCase(
                    "visualReports_id")){
                this.id = cursor.getLong(cursor.getColumnIndex(
                        "visualReports_id"));
            }else if (cursor.getColumnName(j).equalsIgnoreCase("visualReports_carVin")) {
                this.vin = cursor.getString(cursor.getColumnIndex("visualReports_carVin"));
            }else if (cursor.getColumnName(j).equalsIgnoreCase("visualReports_plate")) {
                this.plate = cursor.getString(cursor.getColumnIndex("visualReports_plate"));
            }else if (cursor.getColumnName(j).equalsIgnoreCase("visualReports_picturePath")) {
                this.picturePath = cursor.getString(cursor.getColumnIndex("visualReports_picturePath"));
            }else if (cursor.getColumnName(j).equalsIgnoreCase("visualReports_pictureRemarks")) {
                this.pictureRemarks = cursor.getString(cursor.getColumnIndex("visualReports_pictureRemarks"));
            }
        }
    }
}
