/*
 * Holds one parking place, a name and a latitude/longitude pair. Gson reads and writes it as JSON
 * through the annotated field names. For SQLite, getContentValues turns the non-null fields into a
 * column map, and populateObjectWithCursor fills them back from the current row of a query using
 * the same parkings_ column names.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class ParkingObject implements InterfaceDB {

    @SerializedName("gpsLat")
    private Double gpsLat;
    @SerializedName("gpsLong")
    private Double gpsLong;
    @SerializedName("name")
    private String name;
    /**
     * No SerializedName annotation, so Gson uses the field name id; in the database the value is
     * written under the _id key.
     */
    private Long id;

    public ParkingObject() {
    }

    public ParkingObject(Long id, String name, Double gpsLat, Double gpsLong) {
        this.id = id;
        this.name = name;
        this.gpsLat = gpsLat;
        this.gpsLong = gpsLong;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    /**
     * Each field is added only when non-null. An object holding only a name therefore yields a map
     * with the single key parkings_name and no _id.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        if (id != null) {
            values.put("_id", id);
        }
        if (name != null) {
            values.put("parkings_name", name);
        }
        if (gpsLat != null) {
            values.put("parkings_gpsLat", gpsLat);
        }
        if (gpsLong != null) {
            values.put("parkings_gpsLong", gpsLong);
        }

        return values;
    }

    /**
     * Reads the row the cursor is positioned on and compares column names without regard to case.
     * The id may arrive as _id, parkings._id or parkings_id depending on how the query names it,
     * and a later match in column order overwrites an earlier one. Fields whose columns are absent
     * keep their previous values.
     */
    @Override
    public void populateObjectWithCursor(Cursor cursor) {
        final int columnCount = cursor.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            if (cursor.getColumnName(i).equalsIgnoreCase("_id")) {
                this.id = cursor.getLong(cursor.getColumnIndex("_id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("parkings._id")) {
                this.id = cursor.getLong(cursor.getColumnIndex("parkings._id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("parkings_id")) {
                this.id = cursor.getLong(cursor.getColumnIndex("parkings_id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("parkings_name")) {
                this.name = cursor.getString(cursor.getColumnIndex("parkings_name"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("parkings_gpsLat")) {
                this.gpsLat = cursor.getDouble(cursor.getColumnIndex("parkings_gpsLat"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("parkings_gpsLong")) {
                this.gpsLong = cursor.getDouble(cursor.getColumnIndex("parkings_gpsLong"));
            }
        }
    }
}
