/*
 * Lets a database object write itself as a ContentValues row and fill itself back from a cursor
 * row.
 */
package com.solraria.car.control.data.sql.databaseobject;

import android.content.ContentValues;
import android.database.Cursor;

public interface InterfaceDB {
    ContentValues getContentValues();
    void populateObjectWithCursor(Cursor cursor);
}
