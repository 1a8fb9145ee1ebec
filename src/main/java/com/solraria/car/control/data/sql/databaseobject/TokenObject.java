/*
 * Holds a token split into two parts, with t2 and random values, the vehicle VIN, the generation
 * date and the date and mileage limits. Gson maps it to JSON through the annotated names. The
 * InterfaceDB pair moves it to and from the tokens_ columns, skipping null fields when writing and
 * matching column names without regard to case when reading.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class TokenObject implements InterfaceDB {

    @SerializedName("tokenPart1")
    private String tokenPart1;
    @SerializedName("tokenPart2")
    private String tokenPart2;
    @SerializedName("t2")
    private String t2;
    @SerializedName("vin")
    private String vin;
    @SerializedName("random")
    private String random;
    /**
     * Named date in JSON but stored in the tokens_date_generated column, so the JSON key and the
     * column name differ.
     */
    @SerializedName("date")
    private String dateGenerated;
    @SerializedName("dateLimit")
    private String dateLimit;
    @SerializedName("mileageLimit")
    private Integer mileageLimit;
    /**
     * Not annotated, so Gson uses the name id; in the database it is the _id key.
     */
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDateGenerated() {
        return dateGenerated;
    }

    public void setDateGenerated(String date) {
        this.dateGenerated = date;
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

    public String getTokenPart1() {
        return tokenPart1;
    }

    public void setTokenPart1(String tokenPart1) {
        this.tokenPart1 = tokenPart1;
    }

    public String getTokenPart2() {
        return tokenPart2;
    }

    public void setTokenPart2(String tokenPart2) {
        this.tokenPart2 = tokenPart2;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getT2() {
        return t2;
    }

    public void setT2(String t2) {
        this.t2 = t2;
    }

    /**
     * Get the ContentValues of the TokenObject.
     *
     * @return the data of the TokenObject
     */
    @Override
    public ContentValues getContentValues() {
        // Only non-null fields are put. A token with no mileage limit yields a map without any
        // tokens_mileage_limit entry, and a token with no id yields a map without _id.
        ContentValues values = new ContentValues();

        if (id != null) {
            values.put("_id", id);
        }
        if (dateLimit != null) {
            values.put("tokens_date_limit", dateLimit);
        }
        if (mileageLimit != null) {
            values.put("tokens_mileage_limit", mileageLimit);
        }
        if (dateGenerated != null) {
            values.put("tokens_date_generated", dateGenerated);
        }
        if (tokenPart1 != null) {
            values.put("tokens_token_part_1", tokenPart1);
        }
        if (tokenPart2 != null) {
            values.put("tokens_token_part_2", tokenPart2);
        }
        if (vin != null) {
            values.put("tokens_vehicle_vin", vin);
        }
        if (t2 != null) {
            values.put("tokens_t2", t2);
        }
        if (random != null) {
            values.put("tokens_random", random);
        }

        return values;
    }

    /**
     * Populate the TokenObject with the given cursor.
     *
     * @param cursor that contains data of a token object
     */
    @Override
    public void populateObjectWithCursor(Cursor cursor) {
        // Reads the row the cursor stands on. Columns whose names match none of the known ones are
        // ignored, and fields for absent columns keep their earlier values. Only the mileage limit
        // is read by its position i with an isNull check; every other column is looked up again by
        // name with getColumnIndex.
        final int columnCount = cursor.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            if (cursor.getColumnName(i).equalsIgnoreCase("_id")) {
                this.id = cursor.getLong(cursor.getColumnIndex("_id"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("tokens_date_limit")) {
                this.dateLimit = cursor.getString(cursor.getColumnIndex("tokens_date_limit"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("tokens_mileage_limit")) {
                // A NULL mileage limit, meaning no limit, reads back as null.
                this.mileageLimit = cursor.isNull(i) ? null : cursor.getInt(i);
            } else if (cursor.getColumnName(i).equalsIgnoreCase("tokens_date_generated")) {
                this.dateGenerated = cursor.getString(cursor.getColumnIndex("tokens_date_generated"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("tokens_token_part_1")) {
                this.tokenPart1 = cursor.getString(cursor.getColumnIndex("tokens_token_part_1"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("tokens_token_part_2")) {
                this.tokenPart2 = cursor.getString(cursor.getColumnIndex("tokens_token_part_2"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("tokens_vehicle_vin")) {
                this.vin = cursor.getString(cursor.getColumnIndex("tokens_vehicle_vin"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("tokens_random")) {
                this.random = cursor.getString(cursor.getColumnIndex("tokens_random"));
            } else if (cursor.getColumnName(i).equalsIgnoreCase("tokens_t2")) {
                this.t2 = cursor.getString(cursor.getColumnIndex("tokens_t2"));
            }
        }
    }

}
