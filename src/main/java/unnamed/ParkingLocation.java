/*
 * Builds a map cluster item for a parking site from JSON. It reads the scalar fields first, then
 * the lists of floors and vehicles. getPosition gives the coordinates the clustering library uses
 * to place the item.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ParkingLocation implements ClusterItem{

    public int id;
    public String label;
    public double  longitude;
    public double latitude;
    public String address;
    public ArrayList<ParkingFloor> parkingFloors;
    public ArrayList<Vehicle> vehicles;

    public ParkingLocation(JSONObject input) {
        id = input.optInt("id");
        label = input.optString("label");
        // optDouble yields NaN when a coordinate is missing, and that NaN then flows into
        // getPosition.
        longitude = input.optDouble("longitude");
        latitude = input.optDouble("latitude");
        address = input.optString("address");

        // Both lists are created before parsing, so after construction they are not null even when
        // the JSON arrays are absent.
        parkingFloors = new ArrayList<>();
        vehicles = new ArrayList<>();

        JSONArray parkingFloorsArray = input.optJSONArray("parkingFloors");
        if (parkingFloorsArray != null) {
            int n = parkingFloorsArray.length();
            // Entries that are not JSON objects are skipped, so the list can end up shorter than
            // n.
            parkingFloors.ensureCapacity(n);
            for (int i = 0; i < n; i++) {
                JSONObject object = parkingFloorsArray.optJSONObject(i);
                if (object != null) {
                    parkingFloors.add(new ParkingFloor(object));
                }
            }
        }

        JSONArray vehiclesArray = input.optJSONArray("vehicles");
        if (vehiclesArray != null) {
            int n = vehiclesArray.length();
            vehicles.ensureCapacity(n);
            for (int i = 0; i < n; i++) {
                JSONObject object = vehiclesArray.optJSONObject(i);
                if (object != null) {
                    vehicles.add(new Vehicle(object));
                }
            }
        }
    }

    @Override
    public LatLng getPosition() {
        // A new LatLng is built on each call, latitude first as the LatLng constructor expects.
        return new LatLng(latitude, longitude);
    }

    public static final class ParkingFloor {
        public int id;
        public String label;

        public ParkingFloor(JSONObject json) {
            id = json.optInt("id");
            label = json.optString("label");
        }
    }
}
