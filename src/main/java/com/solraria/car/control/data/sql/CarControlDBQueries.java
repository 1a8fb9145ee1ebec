package com.solraria.car.control.data.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

/**
 * Thin wrapper over one SQLite handle with one query, insert, update and delete method per table;
 * each passes its arguments straight to SQLiteDatabase, so callers own the where strings, their ?
 * placeholders and the order of whereArgs.
 */
class CarControlDBQueries {

    private SQLiteDatabase db;
    /**
     * Used with a single bound argument; an id bound as text still matches an integer _id column
     * because SQLite applies the column's numeric affinity when comparing.
     */
    private final static String WHERE_CLAUSE_ID = "_id = ?";


    public CarControlDBQueries(Context context) {

        CarControlDBHelper CarControlDBHelper = new CarControlDBHelper(context);

        // A field declared without an initializer is always null when a constructor starts, so
        // this check always passes and every instance opens its own handle from a fresh helper.
        if (db == null) {
            db = CarControlDBHelper.getWritableDatabase();
        }

    }

    public long insertToken(ContentValues contentValues) {
        // insert returns -1 when the row cannot be written instead of throwing, so callers must
        // check the result before using it as a row id.
        return db.insert("tokens", null, contentValues);
    }

    /**
     * @param contentValues conteneur de valeurs à insérer
     * @param where         sélection des lignes à mettre à jour
     * @param whereArgs     arguments de la sélection
     */
    public int updateToken(ContentValues contentValues, String where, String[] whereArgs) {

        int result;

        // A selection with no matching row updates nothing and returns 0 rather than failing.
        result = db.update("tokens", contentValues,
                where, whereArgs);


        return result;
    }

    /**
     * @param whereClause where fancy
     * @param whereArgs   args
     * @return rows deleted
     */
    public long deleteToken(String whereClause, String[] whereArgs) {
        // Passing a null whereClause deletes every row in the table; this also applies to every
        // other delete method here.
        return db.delete("tokens", whereClause, whereArgs);
    }

    /**
     * query générique sur les tokens
     *
     * @param projection cols
     * @param where      where string
     * @param whereArgs  whereargs
     * @param orderBy    comment ordonner, par ex ("col nom asc")
     * @return cursor
     */
    public Cursor getToken(String[] projection, String where,
                           String[] whereArgs, String orderBy) {

        // Returns a cursor the caller must close; null projection returns all columns and a null
        // orderBy leaves the row order to SQLite.
        return db.query("tokens", projection, where, whereArgs,
                null, null, orderBy,
                null);
    }

    public Cursor getBookings(String[] projection, String where,
                              String[] whereArgs, String orderBy) {

        return db.query("bookings", projection, where, whereArgs,
                null, null, orderBy,
                null);
    }

    /**
     * @param contentValues conteneur de valeurs à insérer
     */
    public long insertBooking(ContentValues contentValues) {

        return db.insert("bookings", null, contentValues);
    }

    /**
     * @param state BookingState à supprimer
     */
    public long deleteBookingsByState(Integer state) {
        // Only rows whose bookings_state equals this value are removed, e.g. passing 3 deletes
        // every booking stored with state 3 and returns the count.
        String[] whereArgs = new String[] { state.toString() };

        return db.delete("bookings",
                "bookings_state = ?", whereArgs);
    }

    /**
     * @param where fancy
     * @param whereArgs params
     * @return rows deleted
     */
    public long deleteBookings(String where, String[] whereArgs) {

        return db.delete("bookings", where, whereArgs);
    }

    /**
     * @param contentValues conteneur de valeurs à insérer
     * @param where         where
     * @param whereArgs     args
     * @return rows affected
     */
    public int updateBooking(ContentValues contentValues, String where, String[] whereArgs) {
        // A null where updates every row in bookings; the same holds for each update method that
        // takes a caller where string.
        return db.update("bookings", contentValues,
                where, whereArgs);
    }

    /**
     * @param serverId   id du repport
     * @param projection colonnes à récupérer dans le curseur
     * @return Le curseur sur le Report cherché
     */
    public Cursor getOneReport(long serverId, String[] projection) {

        String[] whereArgs = new String[] { Long.toString(serverId) };

        // The "1" limit caps the cursor at one row; an unknown id gives an empty cursor, not null,
        // and the caller must close it.
        return db.query("reports", projection,
                WHERE_CLAUSE_ID, whereArgs, null, null, null, "1");
    }

    /**
     * @param contentValues objet avec les valeurs à updater
     * @param localId       id du Report a updater
     */
    public int updateReport(ContentValues contentValues, long localId) {

        int result;

        String[] whereArgs = new String[] { Long.toString(localId) };

        result = db.update("reports", contentValues,
                WHERE_CLAUSE_ID, whereArgs);


        return result;
    }

    /**
     * @param contentValues objet avec les valeurs à insérer
     * @return l'id du Report créé
     */
    public long insertReport(ContentValues contentValues) {

        return db.insert("reports", null, contentValues);
    }

    /**
     * query générique sur les Report
     *
     * @param projection cols
     * @param where      where clause
     * @param whereArgs  args de where clause
     * @param orderBy    comment ordonner, par ex ("col nom asc")
     * @return cursor
     */
    public Cursor getReports(String[] projection, String where, String[] whereArgs, String orderBy) {

        // The unlimited query returns all matching reports, so large tables are loaded into the
        // cursor window as the caller moves through it.
        return db.query("reports", projection, where, whereArgs,
                null, null, orderBy, null);
    }

    /**
     * Delete Reports
     */
    public long deleteReports(String where, String[] whereArgs) {
        return db.delete("reports", where, whereArgs);
    }

    /**
     * query générique sur les visualReport
     *
     * @param projection cols
     * @param where      where clause
     * @param whereArgs  args de where clause
     * @param orderBy    comment ordonner, par ex ("col nom asc")
     * @return cursor
     */
    public Cursor getVisualReport(String[] projection, String where,
                                  String[] whereArgs, String orderBy) {

        return db.query("visualReports", projection, where,
                whereArgs, null, null, orderBy,
                null);
    }

    /**
     * @param contentValues objet avec les valeurs à insérer
     * @return l'id de la ligne créée
     */
    public long insertVisualReport(ContentValues contentValues) {

        return db.insert("visualReports", null, contentValues);
    }

    /**
     * @param where fancy
     * @param whereArgs whereargs
     * @return rows deleted
     */
    public long deleteVisualReports(String where, String[] whereArgs) {
        return db.delete("visualReports", where, whereArgs);
    }

    /**
     * @param contentValues objet avec les valeurs à updater
     * @param whereArgs args parametres de la string where
     */
    public int updateVisualReport(ContentValues contentValues, String[] whereArgs) {

        int result;

        // The where is fixed, so this method can only target rows by _id.
        String where = WHERE_CLAUSE_ID;

        result = db.update("visualReports", contentValues,
                where, whereArgs);


        return result;
    }

    /**
     * query générique sur les synthesis
     *
     * @param projection cols
     * @param where      where clause
     * @param whereArgs  args de where clause
     * @param orderBy    comment ordonner, par ex ("col nom asc")
     * @return cursor
     */
    public Cursor getSynthesis(String[] projection, String where,
                               String[] whereArgs, String orderBy) {

        return db.query("synthesis", projection, where, whereArgs,
                null, null, orderBy,
                null);
    }

    /**
     * @param contentValues objet avec les valeurs à insérer
     * @return l'id de la ligne créée
     */
    public long insertSynthesis(ContentValues contentValues) {

        return db.insert("synthesis", null, contentValues);
    }

    /**
     * @param contentValues synth à update
     * @param localId       id synth à update
     * @return #rows touchées
     */
    public int updateSynthesisById(ContentValues contentValues, long localId) {

        int result;

        String[] whereArgs = new String[] { Long.toString(localId) };

        result = db.update("synthesis", contentValues,
                WHERE_CLAUSE_ID, whereArgs);


        return result;
    }

    /**
     * @param contentValues synth à update
     * @param where         where qui dit si on update ou pas la row
     * @return #rows touchées
     */
    public int updateSynthesis(ContentValues contentValues, String where, String[] whereArgs) {

        return db.update("synthesis", contentValues, where,
                whereArgs);
    }

    /**
     * @param where fancy
     * @param whereArgs whereargs
     * @return rows deleted
     */
    public long deleteSynthesis(String where, String[] whereArgs) {
        return db.delete("synthesis", where, whereArgs);
    }

    /**
     * query générique sur les parkings
     *
     * @param projection cols
     * @param where      fancy
     * @param whereArgs  args de where clause
     * @param orderBy    comment ordonner, par ex ("col nom asc")
     * @return cursor
     */
    public Cursor getParkings(String[] projection, String where,
                              String[] whereArgs, String orderBy) {

        return db.query("parkings", projection, where, whereArgs,
                null, null, orderBy,
                null);
    }

    /**
     * @param contentValues objet avec les valeurs à insérer
     * @return l'id de la ligne créée
     */
    public long insertParking(ContentValues contentValues) {

        return db.insert("parkings", null, contentValues);
    }

    /**
     * @param where fancy
     * @param whereArgs whereargs
     * @return rows deleted
     */
    public long deleteParkings(String where, String[] whereArgs) {
        return db.delete("parkings", where, whereArgs);
    }

    /**
     * @param contentValues parking à update
     * @param where         where qui dit si on update ou pas la row
     * @return #rows touchées
     */
    public int updateParking(ContentValues contentValues, String where, String[] whereArgs) {

        return db.update("parkings", contentValues, where,
                whereArgs);
    }

    /**
     * query générique sur les shared keys
     *
     * @param projection cols
     * @param where      fancy
     * @param whereArgs  args de where clause
     * @param orderBy    comment ordonner, par ex ("col nom asc")
     * @return cursor
     */
    public Cursor getSharedKeys(String[] projection, String where,
                                String[] whereArgs, String orderBy) {

        return db.query("sharedkeys", projection, where,
                whereArgs, null, null, orderBy,
                null);
    }


    /**
     * @param contentValues objet avec les valeurs à insérer
     * @return l'id de la ligne créée
     */
    public long insertSharedKeys(ContentValues contentValues) {

        return db.insert("sharedkeys", null, contentValues);
    }

    /**
     * @param where fancy
     * @param whereArgs whereargs
     * @return rows deleted
     */
    public long deleteSharedKeys(String where, String[] whereArgs) {
        return db.delete("sharedkeys", where, whereArgs);
    }

    /**
     * query générique sur les CustomerInfo
     *
     * @param projection cols
     * @param where      fancy
     * @param whereArgs  args de where clause
     * @param orderBy    comment ordonner, par ex ("col nom asc")
     * @return cursor
     */
    public Cursor getCustomerInfo(String[] projection, String where,
                                  String[] whereArgs, String orderBy) {

        return db.query("customerInfo", projection,
                where, whereArgs, null, null,
                orderBy, null);
    }


    /**
     * @param contentValues objet avec les valeurs à insérer
     * @return l'id de la ligne créée
     */
    public long insertCustomerInfo(ContentValues contentValues) {

        return db.insert("customerInfo", null, contentValues);
    }

    /**
     * @param contentValues customerInfo à update
     * @param where fancy
     * @param whereArgs args passés au where
     * @return #rows touchées
     */
    public int updateCustomerInfo(ContentValues contentValues, String where, String[] whereArgs) {

        return db.update("customerInfo", contentValues,
                where, whereArgs);
    }

    /**
     * @param where fancy
     * @param whereArgs args passés au where
     * @return rows deleted
     */
    public long deleteCustomerInfo(String where, String[] whereArgs) {
        return db.delete("customerInfo", where, whereArgs);
    }

    /**
     * query générique sur les vehicle
     *
     * @param projection cols
     * @param where      fancy
     * @param whereArgs  args de where clause
     * @param orderBy    comment ordonner, par ex ("col nom asc")
     * @return cursor
     */
    public Cursor getVehicles(String[] projection, String where,
                              String[] whereArgs, String orderBy) {

        return db.query("vehicle", projection, where, whereArgs,
                null, null, orderBy,
                null);
    }

    /**
     * @param contentValues objet avec les valeurs à insérer
     * @return l'id de la ligne créée
     */
    public long insertVehicle(ContentValues contentValues) {

        return db.insert("vehicle", null, contentValues);
    }

    /**
     * @param where     fancy
     * @param whereArgs args passés au where
     * @return rows deleted
     */
    public long deleteVehicle(String where, String[] whereArgs) {
        return db.delete("vehicle", where, whereArgs);
    }

    /**
     * @param contentValues vehicle à update
     * @param where fancy
     * @param whereArgs args passés au where
     * @return #rows touchées
     */
    public int updateVehicle(ContentValues contentValues, String where, String[] whereArgs) {

        return db.update("vehicle", contentValues,
                where, whereArgs);
    }

    /**
     * query générique
     * @param qb le query builder à exécuter
     * @param selectionArgs args de la selection
     * @param sortOrder   comment ordonner
     * @return cursor
     */
    public Cursor getJoinMethod(SQLiteQueryBuilder qb, String selection,
                                String[] selectionArgs, String sortOrder) {

        // The builder supplies the tables and joins; null columns selects every column from all
        // joined tables, so duplicate names such as _id can collide in the cursor.
        return qb.query(db, null, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * After close, every other method here fails on the closed handle; a new instance must be
     * created to use the database again.
     */
    public void close() {
        // The null check cannot fail after a normal construction, because the constructor always
        // assigns db or throws.
        if (db != null) {
            db.close();
        }
    }

}
