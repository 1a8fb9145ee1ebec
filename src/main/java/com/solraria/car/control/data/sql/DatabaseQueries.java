package com.solraria.car.control.data.sql;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.databaseobject.CustomerObject;
import com.solraria.car.control.data.sql.databaseobject.KeySharedObject;
import com.solraria.car.control.data.sql.databaseobject.KeySharingObject;
import com.solraria.car.control.data.sql.databaseobject.ParkingObject;
import com.solraria.car.control.data.sql.databaseobject.SynthesisObject;
import com.solraria.car.control.data.sql.databaseobject.TokenObject;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.data.sql.databaseobject.VisualStateCarObject;
import com.solraria.car.control.data.sql.exception.BookingException;
import com.solraria.car.control.data.sql.exception.CustomerException;
import com.solraria.car.control.data.sql.exception.KeySharedException;
import com.solraria.car.control.data.sql.exception.KeySharingException;
import com.solraria.car.control.data.sql.exception.ParkingException;
import com.solraria.car.control.data.sql.exception.SynthesisException;
import com.solraria.car.control.data.sql.exception.VehicleException;
import com.solraria.car.control.data.sql.exception.VisualStateCarException;
import com.solraria.car.control.exception.SekorException;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;

/**
 * <h1>{@link DatabaseQueries}</h1><br>
 *
 * <p>Class contains methods for insert/update/delete/read objects of the database</p>
 * <p><b>Note:</b> Database contains the next tables: <b>bookings, next_bookings,
 * list_bookings, parkings, synthesis, vehicle, customerInfo, sharedkeys, keysharing, tokens</b></p>
 *
 */
public class DatabaseQueries {

    private static final String TAG = "DatabaseQueries";

    /**
     * Method for insert object into the database.
     *
     * @param table - table name for object to insert
     * @param object - object which should be inserted
     *
     * @return ID of object into the database, or 0 for an unknown table
     */
    public Long insertObject(Context context, String table, Object object) {

        // The object is logged through toString() before the table is checked, so a null object
        // fails here for every table, known or not.
        AppLogger.log(Log.INFO, TAG, "insertObject() Insert in:" + table + ", object:" + object.toString());

        Long idObject;

        // Table names match without regard to case, so "Bookings" and "bookings" reach the same
        // URI. Each branch casts the object to the type bound to its table, so passing the wrong
        // object type for a table throws ClassCastException instead of inserting.
        if (table.equalsIgnoreCase("bookings")) {
            Uri uriInsert = (context.getContentResolver()).insert(CarControlContract.BOOKING_URI,
                    ((BookingObject) object).getContentValues());
            // parseId reads the last path segment of the URI the provider returns, which is taken
            // to be the new row id.
            idObject = ContentUris.parseId(uriInsert);
        } else if (table.equalsIgnoreCase("next_bookings")) {
            Uri uriInsert = (context.getContentResolver()).insert(CarControlContract.NEXTBOOKING_URI,
                    ((BookingObject) object).getContentValues());
            idObject = ContentUris.parseId(uriInsert);
        } else if (table.equalsIgnoreCase("list_bookings")) {
            Uri uriInsert = (context.getContentResolver()).insert(CarControlContract.LISTOFBOOKINGS_URI,
                    ((BookingObject) object).getContentValues());
            idObject = ContentUris.parseId(uriInsert);
        } else if (table.equalsIgnoreCase("customerInfo")) {
            Uri uriInsert = (context.getContentResolver()).insert(CarControlContract.CUSTOMERINFO_URI,
                    ((CustomerObject) object).getContentValues());
            idObject = ContentUris.parseId(uriInsert);
        } else if (table.equalsIgnoreCase("sharedkeys")) {
            Uri uriInsert = (context.getContentResolver()).insert(CarControlContract.KEYSHARED_URI,
                    ((KeySharedObject) object).getContentValues());
            idObject = ContentUris.parseId(uriInsert);
        } else if (table.equalsIgnoreCase("keysharing")) {
            Uri uriInsert = (context.getContentResolver()).insert(CarControlContract.KEYSHARING_URI,
                    ((KeySharingObject) object).getContentValues());
            idObject = ContentUris.parseId(uriInsert);
        } else if (table.equalsIgnoreCase("parkings")) {
            Uri uriInsert = (context.getContentResolver()).insert(CarControlContract.PARKING_URI,
                    ((ParkingObject) object).getContentValues());
            idObject = ContentUris.parseId(uriInsert);
        } else if (table.equalsIgnoreCase("synthesis")) {
            Uri uriInsert = (context.getContentResolver()).insert(CarControlContract.SYNTHESIS_URI,
                    ((SynthesisObject) object).getContentValues());
            idObject = ContentUris.parseId(uriInsert);
        } else if (table.equalsIgnoreCase("vehicle")) {
            Uri uriInsert = (context.getContentResolver()).insert(CarControlContract.VEHICLE_URI,
                    ((VehicleObject) object).getContentValues());
            idObject = ContentUris.parseId(uriInsert);
        } else if (table.equalsIgnoreCase("tokens")) {
            Uri uriInsert = (context.getContentResolver()).insert(CarControlContract.TOKEN_URI,
                    ((TokenObject) object).getContentValues());
            idObject = ContentUris.parseId(uriInsert);
        } else {
            // An unknown table is logged as an error and yields 0, not an exception. Callers can
            // only tell this failure apart from a real insert by the 0 id.
            AppLogger.log(Log.ERROR, TAG, "insertObject() Unknown table: " + table);
            idObject = 0L;
        }
        return idObject;
    }

    /**
     * Method for update object into the database.
     *
     * @param table - table name for object to update
     * @param object - object which should be updated
     * @param where - String (which encode a parameter search conditions),
     * may be null for select all
     * @param whereArgs - Arguments for where string
     *
     * @return The number of updated rows
     * 
     * @throws SekorException if no row was updated
     */
    public int updateObject(Context context, String table,
            Object object, String where,
            String[] whereArgs) throws SekorException {

        // Arguments are spliced into the where text only for the log. Each "?" becomes "%s" and is
        // filled in order, so "_id = ? AND state = ?" with {"7", "open"} is logged as "_id = 7 AND
        // state = open". The query itself still receives where and whereArgs separately.
        if ((where != null) && (whereArgs != null)) {
            // If where holds fewer "?" than there are whereArgs, the extra arguments are ignored
            // in the log line.
            AppLogger.log(Log.INFO, TAG, "updateObject() Update in:" + table
                    + ", object:" + object.toString() + ", where:"
                    + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
        } else {
            // Used when either where or whereArgs is null, so the object is logged without a
            // condition.
            AppLogger.log(Log.INFO, TAG, "updateObject() Update in:" + table
                    + ", object:" + object.toString());
        }

        int numberUpdated;

        // The table-to-URI mapping here must stay in step with insertObject and deleteObject. Each
        // table is bound to one URI and one object type in all three methods.
        if (table.equalsIgnoreCase("bookings")) {
            numberUpdated = (context.getContentResolver()).update(CarControlContract.BOOKING_URI,
                    ((BookingObject) object).getContentValues(), where, whereArgs);
        } else if (table.equalsIgnoreCase("next_bookings")) {
            numberUpdated = (context.getContentResolver()).update(CarControlContract.NEXTBOOKING_URI,
                    ((BookingObject) object).getContentValues(), where, whereArgs);
        } else if (table.equalsIgnoreCase("list_bookings")) {
            numberUpdated = (context.getContentResolver()).update(CarControlContract.LISTOFBOOKINGS_URI,
                    ((BookingObject) object).getContentValues(), where, whereArgs);
        } else if (table.equalsIgnoreCase("customerInfo")) {
            numberUpdated = (context.getContentResolver()).update(CarControlContract.CUSTOMERINFO_URI,
                    ((CustomerObject) object).getContentValues(), where, whereArgs);
        } else if (table.equalsIgnoreCase("sharedkeys")) {
            numberUpdated = (context.getContentResolver()).update(CarControlContract.KEYSHARED_URI,
                    ((KeySharedObject) object).getContentValues(), where, whereArgs);
        } else if (table.equalsIgnoreCase("keysharing")) {
            numberUpdated = (context.getContentResolver()).update(CarControlContract.KEYSHARING_URI,
                    ((KeySharingObject) object).getContentValues(), where, whereArgs);
        } else if (table.equalsIgnoreCase("parkings")) {
            numberUpdated = (context.getContentResolver()).update(CarControlContract.PARKING_URI,
                    ((ParkingObject) object).getContentValues(), where, whereArgs);
        } else if (table.equalsIgnoreCase("synthesis")) {
            numberUpdated = (context.getContentResolver()).update(CarControlContract.SYNTHESIS_URI,
                    ((SynthesisObject) object).getContentValues(), where, whereArgs);
        } else if (table.equalsIgnoreCase("vehicle")) {
            numberUpdated = (context.getContentResolver()).update(CarControlContract.VEHICLE_URI,
                    ((VehicleObject) object).getContentValues(), where, whereArgs);
        } else if (table.equalsIgnoreCase("tokens")) {
            numberUpdated = (context.getContentResolver()).update(CarControlContract.TOKEN_URI,
                    ((TokenObject) object).getContentValues(), where, whereArgs);
        } else {
            // An unknown table is logged only at INFO level. It still ends in the exception below,
            // because numberUpdated is set to 0.
            AppLogger.log(Log.INFO, TAG, "updateObject() Unknown table: " + table);
            numberUpdated = 0;
        }

        // Zero rows is treated as failure for every cause: no row matched, the table is unknown,
        // or the provider refused. Callers that expect a possibly empty match must catch
        // SekorException.
        if (numberUpdated <= 0) {
            throw new SekorException("No record where updated for :" + table);
        }

        return numberUpdated;
    }

    /**
     * Method for delete object from the database.
     *
     * @param table - table name for object to delete
     * @param where - String (which encode a parameter search conditions),
     * may be null for select all
     * @param whereArgs - Arguments for where string
     */
    public void deleteObject(Context context, String table,
            String where, String[] whereArgs) {

        // Same log-only substitution of "?" by the arguments as in updateObject.
        if ((where != null) && (whereArgs != null)) {
            AppLogger.log(Log.INFO, TAG, "deleteObject() Delete in:"
                    + table + ", where:"
                    + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
        } else {
            AppLogger.log(Log.INFO, TAG, "deleteObject() Delete in:" + table);
        }

        // The count returned by delete is not read, so deleting zero rows is silent. A null where
        // is passed straight to the provider, which for a ContentResolver selection means no
        // filter, so every row of the table is removed.
        if (table.equalsIgnoreCase("bookings")) {
            (context.getContentResolver()).delete(CarControlContract.BOOKING_URI, where, whereArgs);
        } else if (table.equalsIgnoreCase("next_bookings")) {
            (context.getContentResolver()).delete(CarControlContract.NEXTBOOKING_URI, where, whereArgs);
        } else if (table.equalsIgnoreCase("list_bookings")) {
            (context.getContentResolver()).delete(CarControlContract.LISTOFBOOKINGS_URI, where, whereArgs);
        } else if (table.equalsIgnoreCase("customerInfo")) {
            (context.getContentResolver()).delete(CarControlContract.CUSTOMERINFO_URI, where, whereArgs);
        } else if (table.equalsIgnoreCase("sharedkeys")) {
            (context.getContentResolver()).delete(CarControlContract.KEYSHARED_URI, where, whereArgs);
        } else if (table.equalsIgnoreCase("keysharing")) {
            (context.getContentResolver()).delete(CarControlContract.KEYSHARING_URI, where, whereArgs);
        } else if (table.equalsIgnoreCase("parkings")) {
            (context.getContentResolver()).delete(CarControlContract.PARKING_URI, where, whereArgs);
        } else if (table.equalsIgnoreCase("synthesis")) {
            (context.getContentResolver()).delete(CarControlContract.SYNTHESIS_URI, where, whereArgs);
        } else if (table.equalsIgnoreCase("vehicle")) {
            (context.getContentResolver()).delete(CarControlContract.VEHICLE_URI, where, whereArgs);
        } else if (table.equalsIgnoreCase("tokens")) {
            (context.getContentResolver()).delete(CarControlContract.TOKEN_URI, where, whereArgs);
        } else if (table.equalsIgnoreCase("visualReports")) {
            (context.getContentResolver()).delete(CarControlContract.VISUALREPORT_URI, where, whereArgs);
        } else if (table.equalsIgnoreCase("reports")) {
            (context.getContentResolver()).delete(CarControlContract.REPORT_URI, where, whereArgs);
        } else {
            // An unknown table is only logged. Unlike updateObject, no exception is raised and
            // nothing is returned, so the caller gets no sign of it.
            AppLogger.log(Log.ERROR, TAG, "deleteObject() Unknown table:" + table);
        }
    }

    /**
     * Method for reading {@link VehicleObject} from the database according to
     * your parameters. <b>Pay attention!</b> you expect this method
     * to return only one record, at each selection.
     *
     * @param projection (a list of which columns to return,
     * passing null will return all columns, which is discouraged
     * due to extra overhead)
     * @param where (String which encode a parameter search conditions, may be null
     * for select all)
     * @param whereArgs (You may include ?s in the selection, which will be replaced
     * by the values from whereArgs, in order that they appear in the selection)
     *
     * @return A VehicleObject loaded via the database
     * 
     * @throws VehicleException if no record was found
     * @throws SekorException if more than one record was found
     */
    public VehicleObject getVehicle(Context context, String[] projection,
            String where, String[] whereArgs)
            throws VehicleException, SekorException {
        // The object is created before the query but only returned once a row has filled it. On
        // every failure path it is discarded.
        VehicleObject vehicleObject = new VehicleObject();

        // A null sort order leaves the row order to the provider. That does not matter here,
        // because more than one row is rejected below.
        Cursor cursor = context.getContentResolver().query(CarControlContract.VEHICLE_URI,
                projection, where, whereArgs, null);

        // moveToFirst returns false for an empty cursor, so a null cursor and an empty result both
        // lead to the not-found branch.
        if ((cursor != null) && (cursor.moveToFirst())) {

            // The row count is checked only after the first move, so a single row is required, not
            // just the first one taken. The cursor is closed before throwing so the error path
            // does not leave it open.
            if (cursor.getCount() > 1) {
                cursor.close();
                throw new SekorException("Method return more than one "
                        + "result, use getListVehicle instead");
            }

            // The object is filled from the current row, which is the first and only one.
            vehicleObject.populateObjectWithCursor(cursor);

            // The cursor is closed once the data is copied into the object. The returned object
            // does not depend on the cursor after this.
            cursor.close();
            return vehicleObject;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // The message includes the substituted condition only when both where and whereArgs
            // are given. Otherwise it uses the generic text.
            if ((where != null) && (whereArgs != null)) {
                throw new VehicleException("No vehicle with parameters: "
                        + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
            } else {
                throw new VehicleException("No vehicle found");
            }
        }
    }

    /**
     * Method for reading {@link CustomerObject} from the database according to
     * your parameters. Only the first matching record is read.
     *
     * @param projection (a list of which columns to return,
     * passing null will return all columns, which is discouraged
     * due to extra overhead)
     * @param where (String which encode a parameter search conditions, may be null
     * for select all)
     * @param whereArgs (You may include ?s in the selection, which will be replaced
     * by the values from whereArgs, in order that they appear in the selection)
     *
     * @return A CustomerObject loaded via the database
     * 
     * @throws CustomerException if no record was found
     */
    public CustomerObject getCustomer(Context context, String[] projection,
            String where, String[] whereArgs) throws CustomerException {
        // Unlike the other single-record readers, this one has no row-count check.
        CustomerObject customerObject = new CustomerObject();

        Cursor cursor = context.getContentResolver().query(CarControlContract.CUSTOMERINFO_URI,
                projection, where, whereArgs, null);

        // When several customers match, the first row is read and the rest are ignored without any
        // error. Which row comes first is up to the provider, since no sort order is passed.
        if ((cursor != null) && (cursor.moveToFirst())) {
            customerObject.populateObjectWithCursor(cursor);

            cursor.close();
            return customerObject;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Same message rule as getVehicle: parameters are shown only when both where and
            // whereArgs are non-null.
            if ((where != null) && (whereArgs != null)) {
                throw new CustomerException("No customer with parameters: "
                        + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
            } else {
                throw new CustomerException("No customer found");
            }
        }
    }

    /**
     * Method for reading {@link BookingObject} from the database according to
     * your parameters. <b>Pay attention!</b> you expect this method
     * to return only one record, at each selection.
     *
     * @param projection (a list of which columns to return,
     * passing null will return all columns, which is discouraged
     * due to extra overhead)
     * @param where (String which encode a parameter search conditions, may be null
     * for select all)
     * @param whereArgs (You may include ?s in the selection, which will be replaced
     * by the values from whereArgs, in order that they appear in the selection)
     *
     * @return A BookingObject loaded via the database
     * 
     * @throws BookingException if no record was found
     * @throws SekorException if more than one record was found
     */
    public BookingObject getBooking(Context context, String[] projection,
            String where, String[] whereArgs)
            throws BookingException, SekorException {
        // Follows the same single-row contract as getVehicle: zero rows gives BookingException and
        // more than one gives SekorException.
        BookingObject bookingObject = new BookingObject();

        Cursor cursor = context.getContentResolver().query(CarControlContract.BOOKING_URI,
                projection, where, whereArgs, null);

        if ((cursor != null) && (cursor.moveToFirst())) {

            // More than one matching booking is rejected. Callers needing several must use
            // getListBooking, as the message says.
            if (cursor.getCount() > 1) {
                cursor.close();
                throw new SekorException("Method return more than one "
                        + "result, use getListBooking instead");
            }

            bookingObject.populateObjectWithCursor(cursor);

            cursor.close();
            return bookingObject;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if ((where != null) && (whereArgs != null)) {
                throw new BookingException("No booking with parameters: "
                        + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
            } else {
                throw new BookingException("No booking found");
            }
        }
    }

    /**
     * Method for reading {@link ParkingObject} from the database according to
     * your parameters. <b>Pay attention!</b> you expect this method
     * to return only one record, at each selection.
     *
     * @param projection (a list of which columns to return,
     * passing null will return all columns, which is discouraged
     * due to extra overhead)
     * @param where (String which encode a parameter search conditions, may be null
     * for select all)
     * @param whereArgs (You may include ?s in the selection, which will be replaced
     * by the values from whereArgs, in order that they appear in the selection)
     *
     * @return A ParkingObject loaded via the database
     * 
     * @throws ParkingException if no record was found
     * @throws SekorException if more than one record was found
     */
    public ParkingObject getParking(Context context, String[] projection,
            String where, String[] whereArgs)
            throws ParkingException, SekorException {
        // Same single-row contract as getVehicle, on the parking table.
        ParkingObject parkingObject = new ParkingObject();

        Cursor cursor = context.getContentResolver().query(CarControlContract.PARKING_URI,
                projection, where, whereArgs, null);

        if ((cursor != null) && (cursor.moveToFirst())) {

            // More than one match is an error and points to getListParking.
            if (cursor.getCount() > 1) {
                cursor.close();
                throw new SekorException("Method return more than one "
                        + "result, use getListParking instead");
            }

            parkingObject.populateObjectWithCursor(cursor);

            cursor.close();
            return parkingObject;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if ((where != null) && (whereArgs != null)) {
                throw new ParkingException("No parking with parameters: "
                        + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
            } else {
                throw new ParkingException("No parking found");
            }
        }
    }

    /**
     * Method for reading {@link SynthesisObject} from the database according to
     * your parameters. <b>Pay attention!</b> you expect this method
     * to return only one record, at each selection.
     *
     * @param projection (a list of which columns to return,
     * passing null will return all columns, which is discouraged
     * due to extra overhead)
     * @param where (String which encode a parameter search conditions, may be null
     * for select all)
     * @param whereArgs (You may include ?s in the selection, which will be replaced
     * by the values from whereArgs, in order that they appear in the selection)
     *
     * @return A SynthesisObject loaded via the database
     * 
     * @throws SynthesisException if no record was found
     * @throws SekorException if more than one record was found
     */
    public SynthesisObject getSynthesis(Context context, String[] projection,
            String where, String[] whereArgs)
            throws SynthesisException, SekorException {
        // Same single-row contract as getVehicle, on the synthesis table.
        SynthesisObject synthesisObject = new SynthesisObject();

        Cursor cursor = context.getContentResolver().query(CarControlContract.SYNTHESIS_URI,
                projection, where, whereArgs, null);

        if ((cursor != null) && (cursor.moveToFirst())) {

            // More than one match is an error and points to getListSynthesis.
            if (cursor.getCount() > 1) {
                cursor.close();
                throw new SekorException("Method return more than one "
                        + "result, use getListSynthesis instead");
            }

            synthesisObject.populateObjectWithCursor(cursor);

            cursor.close();
            return synthesisObject;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if ((where != null) && (whereArgs != null)) {
                throw new SynthesisException("No synthesis with parameters: "
                        + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
            } else {
                throw new SynthesisException("No synthesis found");
            }
        }
    }

    /**
     * Method for reading {@link KeySharedObject} from the database according to
     * your parameters. <b>Pay attention!</b> you expect this method
     * to return only one record, at each selection.
     *
     * @param projection (a list of which columns to return,
     * passing null will return all columns, which is discouraged
     * due to extra overhead)
     * @param where (String which encode a parameter search conditions, may be null
     * for select all)
     * @param whereArgs (You may include ?s in the selection, which will be replaced
     * by the values from whereArgs, in order that they appear in the selection)
     *
     * @return A KeySharedObject loaded via the database
     * 
     * @throws KeySharedException if no record was found
     * @throws SekorException if more than one record was found
     */
    public KeySharedObject getKeyShared(Context context, String[] projection,
            String where, String[] whereArgs)
            throws KeySharedException, SekorException {
        // Same single-row contract as getVehicle, on the shared-keys table.
        KeySharedObject keySharedObject = new KeySharedObject();

        Cursor cursor = context.getContentResolver().query(CarControlContract.KEYSHARED_URI,
                projection, where, whereArgs, null);

        if ((cursor != null) && (cursor.moveToFirst())) {

            // More than one match is an error. The message names getListKeyShared.
            if (cursor.getCount() > 1) {
                cursor.close();
                throw new SekorException("Method return more than one "
                        + "result, use getListKeyShared instead");
            }

            keySharedObject.populateObjectWithCursor(cursor);

            cursor.close();
            return keySharedObject;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if ((where != null) && (whereArgs != null)) {
                throw new KeySharedException("No shared key with parameters: "
                        + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
            } else {
                throw new KeySharedException("No shared key found");
            }
        }
    }

    /**
     * Method for reading {@link KeySharingObject} from the database according to
     * your parameters. <b>Pay attention!</b> you expect this method
     * to return only one record, at each selection.
     *
     * @param projection (a list of which columns to return,
     * passing null will return all columns, which is discouraged
     * due to extra overhead)
     * @param where (String which encode a parameter search conditions, may be null
     * for select all)
     * @param whereArgs (You may include ?s in the selection, which will be replaced
     * by the values from whereArgs, in order that they appear in the selection)
     *
     * @return A KeySharingObject loaded via the database
     * 
     * @throws KeySharingException if no record was found
     * @throws SekorException if more than one record was found
     */
    public KeySharingObject getKeySharing(Context context, String[] projection,
            String where, String[] whereArgs)
            throws KeySharingException, SekorException {
        // Same single-row contract as getVehicle, on the key-sharing table.
        KeySharingObject keySharingObject = new KeySharingObject();

        Cursor cursor = context.getContentResolver().query(CarControlContract.KEYSHARING_URI,
                projection, where, whereArgs, null);

        if ((cursor != null) && (cursor.moveToFirst())) {

            // More than one match is an error. The message names getListKeySharing.
            if (cursor.getCount() > 1) {
                cursor.close();
                throw new SekorException("Method return more than one "
                        + "result, use getListKeySharing instead");
            }

            keySharingObject.populateObjectWithCursor(cursor);

            cursor.close();
            return keySharingObject;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if ((where != null) && (whereArgs != null)) {
                throw new KeySharingException("No sharing key with parameters: "
                        + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
            } else {
                throw new KeySharingException("No sharing key found");
            }
        }
    }

    /**
     * Method for reading list of {@link VehicleObject} from the database according to
     * your parameters
     *
     * @param projection (a list of which columns to return,
     * passing null will return all columns, which is discouraged
     * due to extra overhead)
     * @param where (String which encode a parameter search conditions, may be null
     * for select all)
     * @param whereArgs (You may include ?s in the selection, which will be replaced
     * by the values from whereArgs, in order that they appear in the selection)
     * @param orderBy (String order by, may be null for the default order)
     *
     * @return a list loaded via the database
     * 
     * @throws VehicleException if no record was found
     */
    public List<VehicleObject> getListVehicle(Context context,
            String[] projection, String where,
            String[] whereArgs, String orderBy)
            throws VehicleException {
        // The list is filled only when at least one row exists. An empty result throws instead of
        // returning an empty list, so callers never receive an empty list.
        List<VehicleObject> listVehicles = new ArrayList<>();

        // orderBy goes through as the sort order, and null leaves it to the provider.
        Cursor cursor = context.getContentResolver().query(CarControlContract.VEHICLE_URI,
                projection, where, whereArgs, orderBy);

        if ((cursor != null) && (cursor.moveToFirst())) {
            // A do/while is used because moveToFirst already placed the cursor on the first row. A
            // while(moveToNext) loop would skip that row.
            do {
                // A fresh object per row keeps each list entry independent. Reusing one instance
                // would leave every entry holding the last row's values.
                VehicleObject vehicleObject = new VehicleObject();
                vehicleObject.populateObjectWithCursor(cursor);
                listVehicles.add(vehicleObject);
            } while (cursor.moveToNext());

            // The cursor is closed only after the loop has copied every row.
            cursor.close();

            return listVehicles;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Same message rule as the single readers.
            if ((where != null) && (whereArgs != null)) {
                throw new VehicleException("No vehicles with parameters: "
                        + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
            } else {
                throw new VehicleException("No vehicles found");
            }
        }
    }

    /**
     * Method for reading list of {@link BookingObject} from the database according to
     * your parameters
     *
     * @param projection (a list of which columns to return,
     * passing null will return all columns, which is discouraged
     * due to extra overhead)
     * @param where (String which encode a parameter search conditions, may be null
     * for select all)
     * @param whereArgs (You may include ?s in the selection, which will be replaced
     * by the values from whereArgs, in order that they appear in the selection)
     * @param orderBy (String order by, may be null for the default order)
     *
     * @return a list loaded via the database
     * 
     * @throws BookingException if no record was found
     */
    public List<BookingObject> getListBooking(Context context,
            String[] projection, String where,
            String[] whereArgs, String orderBy)
            throws BookingException {
        // Same list contract as getListVehicle: at least one row, or BookingException.
        List<BookingObject> listBookings = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(CarControlContract.BOOKING_URI,
                projection, where, whereArgs, orderBy);

        // do/while keeps the first row, which moveToFirst already positioned.
        if ((cursor != null) && (cursor.moveToFirst())) {
            do {
                BookingObject bookingObject = new BookingObject();
                bookingObject.populateObjectWithCursor(cursor);
                listBookings.add(bookingObject);
            } while (cursor.moveToNext());

            cursor.close();

            return listBookings;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if ((where != null) && (whereArgs != null)) {
                throw new BookingException("No bookings with parameters: "
                        + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
            } else {
                throw new BookingException("No bookings found");
            }
        }
    }

    /**
     * Method for reading list of {@link ParkingObject} from the database according to
     * your parameters
     *
     * @param projection (a list of which columns to return,
     * passing null will return all columns, which is discouraged
     * due to extra overhead)
     * @param where (String which encode a parameter search conditions, may be null
     * for select all)
     * @param whereArgs (You may include ?s in the selection, which will be replaced
     * by the values from whereArgs, in order that they appear in the selection)
     * @param orderBy (String order by, may be null for the default order)
     *
     * @return a list loaded via the database
     * 
     * @throws ParkingException if no record was found
     */
    public List<ParkingObject> getListParking(Context context, String[] projection,
            String where, String[] whereArgs,
            String orderBy) throws ParkingException {

        // Same list contract as getListVehicle: at least one row, or ParkingException.
        List<ParkingObject> listParkings = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(CarControlContract.PARKING_URI,
                projection, where, whereArgs, orderBy);

        // do/while keeps the first row, which moveToFirst already positioned.
        if ((cursor != null) && (cursor.moveToFirst())) {
            do {
                ParkingObject parkingObject = new ParkingObject();
                parkingObject.populateObjectWithCursor(cursor);
                listParkings.add(parkingObject);
            } while (cursor.moveToNext());

            cursor.close();

            return listParkings;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if ((where != null) && (whereArgs != null)) {
                throw new ParkingException("No parkings with parameters: "
                        + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
            } else {
                throw new ParkingException("No parkings found");
            }
        }
    }

    /**
     * Method for reading list of {@link SynthesisObject} from the database according to
     * your parameters
     *
     * @param projection (a list of which columns to return,
     * passing null will return all columns, which is discouraged
     * due to extra overhead)
     * @param where (String which encode a parameter search conditions, may be null
     * for select all)
     * @param whereArgs (You may include ?s in the selection, which will be replaced
     * by the values from whereArgs, in order that they appear in the selection)
     * @param orderBy (String order by, may be null for the default order)
     *
     * @return a list loaded via the database
     * 
     * @throws SynthesisException if no record was found
     */
    public List<SynthesisObject> getListSynthesis(Context context,
            String[] projection, String where,
            String[] whereArgs, String orderBy)
            throws SynthesisException {
        // Same list contract as getListVehicle: at least one row, or SynthesisException.
        List<SynthesisObject> listSynthesis = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(CarControlContract.SYNTHESIS_URI,
                projection, where, whereArgs, orderBy);

        // do/while keeps the first row, which moveToFirst already positioned.
        if ((cursor != null) && (cursor.moveToFirst())) {
            do {
                SynthesisObject synthesisObject = new SynthesisObject();
                synthesisObject.populateObjectWithCursor(cursor);
                listSynthesis.add(synthesisObject);
            } while (cursor.moveToNext());

            cursor.close();

            return listSynthesis;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if ((where != null) && (whereArgs != null)) {
                throw new SynthesisException("No synthesis with parameters: "
                        + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
            } else {
                throw new SynthesisException("No synthesis found");
            }
        }
    }

    /**
     * Method for reading {@link BookingObject} from the database together with its
     * {@link VehicleObject}, read from the joined booking and vehicle tables.
     * The selection must match exactly one record.
     *
     * @param projection (a list of which columns to return,
     * passing null will return all columns, which is discouraged
     * due to extra overhead)
     * @param where (String which encode a parameter search conditions, may be null
     * for select all)
     * @param whereArgs (You may include ?s in the selection, which will be replaced
     * by the values from whereArgs, in order that they appear in the selection)
     *
     * @return a single booking with its vehicle
     * 
     * @throws BookingException if no record was found
     * @throws SekorException if more than one record was found
     */
    public BookingObject getBookingAndVehicle(Context context,
            String[] projection, String where,
            String[] whereArgs) throws BookingException, SekorException {
        // The joined URI returns booking and vehicle columns in one row, so both objects are
        // filled from the same cursor position.
        BookingObject bookingObject = new BookingObject();

        Cursor cursor = context.getContentResolver().query(CarControlContract.GROUP_BOOKING_VEHICLE_URI,
                projection, where, whereArgs, null);

        if ((cursor != null) && (cursor.moveToFirst())) {

            // Exactly one joined row is required. A booking that joins to several rows is rejected
            // rather than truncated to one.
            if (cursor.getCount() > 1) {
                cursor.close();
                throw new SekorException("Method return more than one "
                        + "result, verify selectionArgs and selection");
            }

            // Booking and vehicle each read their own columns from the shared row. Where the two
            // tables share column names, the value each reads depends on how the joined query
            // names its columns.
            bookingObject.populateObjectWithCursor(cursor);

            VehicleObject vehicleObject = new VehicleObject();
            vehicleObject.populateObjectWithCursor(cursor);

            // The vehicle is attached to the booking, so the caller gets both through the booking
            // alone.
            bookingObject.setVehicleObject(vehicleObject);

            cursor.close();
            return bookingObject;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if ((where != null) && (whereArgs != null)) {
                throw new BookingException("No booking with parameters: "
                        + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
            } else {
                throw new BookingException("No booking found");
            }
        }
    }

    /**
     * Method for reading {@link BookingObject} from the database with its
     * {@link VehicleObject} and the last {@link SynthesisObject} ordered by id,
     * read from the joined booking, vehicle and synthesis tables.
     *
     * @param projection (a list of which columns to return,
     * passing null will return all columns, which is discouraged
     * due to extra overhead)
     * @param where (String which encode a parameter search conditions, may be null
     * for select all)
     * @param whereArgs (You may include ?s in the selection, which will be replaced
     * by the values from whereArgs, in order that they appear in the selection)
     * 
     * @return a single booking with its vehicle and last synthesis
     * 
     * @throws BookingException if no record was found
     * @throws SekorException if more than one record was found
     */
    public BookingObject getBookingAndVehicleAndLastSynthesis(Context context,
            String[] projection, String where, String[] whereArgs)
            throws BookingException, SekorException {
        // The booking, its vehicle and one synthesis are all filled from a single joined row.
        BookingObject bookingObject = new BookingObject();

        // Only the newest synthesis row is read
        Cursor cursor = context.getContentResolver().query(
                CarControlContract.GROUP_BOOKING_VEHICLE_SYNTHESIS_URI,
                projection, where, whereArgs, "synthesis._id DESC LIMIT 1");

        if ((cursor != null) && (cursor.moveToFirst())) {

            // With "LIMIT 1" added to the sort order, a provider that places the sort order into
            // SQL returns at most one row. This check then only fires if the provider does not
            // apply the limit.
            if (cursor.getCount() > 1) {
                cursor.close();
                throw new SekorException("Method return more than one "
                        + "result, verify selectionArgs and selection");
            }

            // Booking, vehicle and synthesis all read from the same cursor row.
            bookingObject.populateObjectWithCursor(cursor);

            VehicleObject vehicleObject = new VehicleObject();
            vehicleObject.populateObjectWithCursor(cursor);

            // The vehicle expects a list of synthesis objects. Here the list always holds exactly
            // one entry, the newest by _id.
            List<SynthesisObject> listSynthesisObjects = new ArrayList<>();
            SynthesisObject synthesisObject = new SynthesisObject();
            synthesisObject.populateObjectWithCursor(cursor);
            listSynthesisObjects.add(synthesisObject);

            // The synthesis hangs under the vehicle, and the vehicle under the booking, giving the
            // chain booking → vehicle → [synthesis].
            vehicleObject.setSynthesisObjects(listSynthesisObjects);

            bookingObject.setVehicleObject(vehicleObject);

            cursor.close();
            return bookingObject;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if ((where != null) && (whereArgs != null)) {
                throw new BookingException("No booking with parameters: "
                        + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
            } else {
                throw new BookingException("No booking found");
            }
        }
    }

    /**
     * Method for reading list of {@link SynthesisObject} from the database, each with its
     * {@link VehicleObject}
     *
     * @param projection (a list of which columns to return,
     * passing null will return all columns, which is discouraged
     * due to extra overhead)
     * @param where (String which encode a parameter search conditions, may be null
     * for select all)
     * @param whereArgs (You may include ?s in the selection, which will be replaced
     * by the values from whereArgs, in order that they appear in the selection)
     *
     * @return a list of synthesis objects, each with its vehicle
     * 
     * @throws SynthesisException if no record was found
     */
    public List<SynthesisObject> getListSynthesisAndVehicle(Context context,
            String[] projection, String where, String[] whereArgs)
            throws SynthesisException {
        // Each joined row gives one synthesis with its own vehicle. A vehicle shared by several
        // synthesis rows is read into a separate VehicleObject for each of them.
        List<SynthesisObject> listSynthesisObject = new ArrayList<>();

        // No sort order is passed, so the list order is whatever the provider returns by default.
        Cursor cursor = context.getContentResolver().query(
                CarControlContract.GROUP_SYNTHESIS_VEHICLE_URI,
                projection, where, whereArgs, null);

        if ((cursor != null) && (cursor.moveToFirst())) {

            // do/while keeps the first row, which moveToFirst already positioned.
            do {
                SynthesisObject synthesisObject = new SynthesisObject();

                synthesisObject.populateObjectWithCursor(cursor);

                VehicleObject vehicleObject = new VehicleObject();
                vehicleObject.populateObjectWithCursor(cursor);

                // Here the vehicle is attached to the synthesis, the reverse of the nesting in
                // getBookingAndVehicleAndLastSynthesis.
                synthesisObject.setVehicleObject(vehicleObject);

                listSynthesisObject.add(synthesisObject);
            } while (cursor.moveToNext());

            cursor.close();

            return listSynthesisObject;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // An empty join result throws rather than returning an empty list.
            if ((where != null) && (whereArgs != null)) {
                throw new SynthesisException("No synthesis with parameters: "
                        + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
            } else {
                throw new SynthesisException("No synthesis found");
            }
        }
    }

    /**
     * Method for reading list of {@link VisualStateCarObject} from the database according to
     * your parameters
     *
     * @param projection (a list of which columns to return,
     * passing null will return all columns, which is discouraged
     * due to extra overhead)
     * @param where (String which encode a parameter search conditions, may be null
     * for select all)
     * @param whereArgs (You may include ?s in the selection, which will be replaced
     * by the values from whereArgs, in order that they appear in the selection)
     *
     * @return a list loaded via the database
     * 
     * @throws VisualStateCarException if no record was found
     */
    public List<VisualStateCarObject> getListVisualStateCar(Context context,
            String[] projection, String where, String[] whereArgs)
            throws VisualStateCarException {
        // Same list contract as getListVehicle: at least one row, or VisualStateCarException. No
        // sort order is passed, so the provider decides the order.
        List<VisualStateCarObject> listVisualReport = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(CarControlContract.VISUALREPORT_URI,
                projection, where, whereArgs, null);

        // do/while keeps the first row, which moveToFirst already positioned.
        if ((cursor != null) && (cursor.moveToFirst())) {
            do {
                VisualStateCarObject visualReportObject = new VisualStateCarObject();
                visualReportObject.populateObjectWithCursor(cursor);
                listVisualReport.add(visualReportObject);
            } while (cursor.moveToNext());

            cursor.close();

            return listVisualReport;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Same message rule as the other readers: parameters are shown only when both where
            // and whereArgs are present.
            if ((where != null) && (whereArgs != null)) {
                throw new VisualStateCarException("No visual state car with parameters: "
                        + String.format(where.replace("%", "%%").replaceAll("\\?", "%s"), (Object[]) whereArgs));
            } else {
                throw new VisualStateCarException("No visual state car found");
            }
        }
    }
}
