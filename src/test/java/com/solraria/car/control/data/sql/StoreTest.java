/*
 * Checks the SDK's SQL storage under Robolectric by writing rows through the database helper or
 * the content resolver and reading them back through the other path. One test joins a booking to
 * its vehicle through the stored vehicle row id. One checks that visual-state and token rows
 * round-trip and that a token row can be updated. One checks that hex-looking token values come
 * back unchanged as text.
 */
package com.solraria.car.control.data.sql;

import android.content.Context;
import android.database.Cursor;

import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.databaseobject.BookingObject;
import com.solraria.car.control.data.sql.databaseobject.TokenObject;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.data.sql.databaseobject.VisualStateCarObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void bookingComesBackJoinedWithItsVehicle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseQueries db = SekorManager.getInstance().getDB();

        VehicleObject vehicle = new VehicleObject();
        vehicle.setVin("VF1TEST0000000001");
        vehicle.setPlate("AB-123-CD");
        vehicle.setState(CarControlContract.VEHICLE_EXTRA_STATE_INUSE);
        // The row id returned by the insert becomes the booking's vehicle id, which is what the
        // join below matches on.
        Long vehicleId = db.insertObject(context, "vehicle", vehicle);

        BookingObject booking = new BookingObject();
        booking.setIdBookingClient("42");
        booking.setState(CarControlContract.BOOKING_EXTRA_STATE_INPROGRESS);
        booking.setVehicleId(vehicleId);
        db.insertObject(context, "bookings", booking);

        // The lookup selects by external client id with a null projection; the result carries a
        // joined VehicleObject, so VIN and plate are read from that object.
        BookingObject found = db.getBookingAndVehicle(context, null,
                CarControlContract.BOOKING_IDEXTCLIENT + " = ?", new String[]{"42"});
        assertEquals(Integer.valueOf(CarControlContract.BOOKING_EXTRA_STATE_INPROGRESS), found.getState());
        assertEquals("VF1TEST0000000001", found.getVehicleObject().getVin());
        assertEquals("AB-123-CD", found.getVehicleObject().getPlate());

        // The same booking must appear exactly once through the next-booking-with-vehicle URI as
        // well; try-with-resources closes the cursor.
        try (Cursor coming = context.getContentResolver().query(CarControlContract.GROUP_NEXTBOOKING_VEHICLE_URI, null,
                CarControlContract.BOOKING_IDEXTCLIENT + " = ?", new String[]{"42"}, null)) {
            assertEquals(1, coming.getCount());
        }
    }

    @Test
    public void rowsAreStoredAndUpdatedAsGiven() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseQueries db = SekorManager.getInstance().getDB();

        VisualStateCarObject visual = new VisualStateCarObject();
        visual.setPlate("AB-012-CD");
        // The row goes in through the provider and comes back through the helper, so both paths
        // must agree on table and column names.
        context.getContentResolver().insert(CarControlContract.VISUALREPORT_URI, visual.getContentValues());
        assertEquals("AB-012-CD", db.getListVisualStateCar(context, null, null, null).get(0).getPlate());

        TokenObject token = new TokenObject();
        token.setTokenPart1("00");
        db.insertObject(context, "tokens", token);
        token.setTokenPart1("11");
        // updateObject returns the count of changed rows; the selection matches the old part-1
        // value, so exactly one row is expected.
        assertEquals(1, db.updateObject(context, "tokens", token, "tokens_token_part_1 = ?", new String[]{"00"}));
    }

    @Test
    public void hexTokenValuesComeBackAsText() {
        Context context = RuntimeEnvironment.getApplication();
        TokenObject token = new TokenObject();
        // Values with leading zeros and letters check that the columns keep them as text exactly
        // as written.
        token.setT2("07755293");
        token.setRandom("001E0012");
        context.getContentResolver().insert(CarControlContract.TOKEN_URI, token.getContentValues());

        try (Cursor cursor = context.getContentResolver().query(CarControlContract.TOKEN_URI, null, null, null, null)) {
            cursor.moveToFirst();
            TokenObject read = new TokenObject();
            read.populateObjectWithCursor(cursor);
            assertEquals("07755293", read.getT2());
            assertEquals("001E0012", read.getRandom());
        }
    }
}
