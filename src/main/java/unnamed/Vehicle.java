/*
 * Holds one fleet car, parsed from a JSON object or restored from a Parcel, and gives its position
 * to the map clustering library as a LatLng. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, nested Ride included, so the two must change together.
 * Equality and hash code use only the VIN.
 */
package unnamed;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import org.json.JSONObject;

/**
 * A car of the fleet, placed on the map at its latitude and longitude. Two vehicles are equal when
 * their VINs are.
 */
public final class Vehicle implements Parcelable, ClusterItem {
    public String vin;
    public String label;
    public String address;
    public double autonomy;
    public int electricLevel;
    public double latitude;
    public double longitude;
    public Ride rideInProgress;

    /**
     * Absent keys give optString's empty string and optInt's 0. Latitude and longitude become NaN,
     * since no fallback is passed there, while autonomy falls back to 0.
     */
    public Vehicle(JSONObject json) {
        vin = json.optString("vin");
        label = json.optString("label");
        address = json.optString("address");
        autonomy = json.optDouble("autonomy", 0);
        electricLevel = json.optInt("electric_level");
        latitude = json.optDouble("latitude");
        longitude = json.optDouble("longitude");
        // rideInProgress stays null when the key is absent or does not hold an object.
        JSONObject object = json.optJSONObject("rideInProgress");
        if (object != null) {
            rideInProgress = new Ride(object);
        }
    }

    public Vehicle(Parcel in) {
        vin = in.readString();
        label = in.readString();
        address = in.readString();
        autonomy = in.readDouble();
        electricLevel = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // The Ride class loader is passed so the nested parcelable can be rebuilt; the result is
        // null when null was written.
        rideInProgress = in.readParcelable(Ride.class.getClassLoader());
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public LatLng getPosition() {
        return toLatLng();
    }

    /**
     * @return the distance in metres from the location, 0 when the location is unknown
     */
    public float distanceTo(Location location) {
        if (location == null) {
            return 0f;
        }
        float[] results = new float[1];
        // distanceBetween puts the distance into the first slot of the array, so a one-element
        // array is enough.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
        return results[0];
    }

    @Override
    public boolean equals(Object o) {
        // A null VIN makes the vehicle unequal to every object.
        return o instanceof Vehicle && vin != null && vin.equals(((Vehicle) o).vin);
    }

    @Override
    public int hashCode() {
        return vin == null ? 0 : vin.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vin);
        dest.writeString(label);
        dest.writeString(address);
        dest.writeDouble(autonomy);
        dest.writeInt(electricLevel);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeParcelable(rideInProgress, flags);
    }

    public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };
}
