/*
 * Builds two lists from one JSON object: each object of the vehicles array becomes a Vehicle and
 * each object of the parkings array a ParkingLocation.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The free cars and the parkings of the account.
 */
public final class Fleet {
    public final ArrayList<Vehicle> vehicles = new ArrayList<>();
    public final ArrayList<ParkingLocation> parkings = new ArrayList<>();

    public Fleet(JSONObject json) {
        JSONArray vehiclesArray = json.optJSONArray("vehicles");
        // A missing array leaves its list empty, and entries that are not objects are skipped, so
        // neither list holds null.
        if (vehiclesArray != null) {
            for (int i = 0; i < vehiclesArray.length(); i++) {
                JSONObject object = vehiclesArray.optJSONObject(i);
                if (object != null) {
                    vehicles.add(new Vehicle(object));
                }
            }
        }
        JSONArray parkingsArray = json.optJSONArray("parkings");
        if (parkingsArray != null) {
            for (int i = 0; i < parkingsArray.length(); i++) {
                JSONObject object = parkingsArray.optJSONObject(i);
                if (object != null) {
                    parkings.add(new ParkingLocation(object));
                }
            }
        }
    }
}
