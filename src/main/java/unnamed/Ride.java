/*
 * Models a ride read from JSON or from a Parcel: three timestamps, an optional vehicle and a
 * status, with RideStatus parcelled by its ordinal.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Ride implements Parcelable {
    public int id;
    public long startTime;
    public long startBeforeTime;
    public long serverTime;
    public Vehicle vehicle;
    public RideStatus status;

    public Ride(JSONObject json) {
        id = json.optInt("id");
        // Missing times become 0 through optLong.
        startTime = json.optLong("start_time");
        startBeforeTime = json.optLong("start_before_time");
        serverTime = json.optLong("server_time");
        int statusNumber = json.optInt("status");
        // Only status 1 maps to Booked; every other value, including a missing key read as 0, maps
        // to InProgress, so this constructor never yields Closed or Canceled.
        status = statusNumber == 1 ? RideStatus.Booked : RideStatus.InProgress;

        if (!json.isNull("vehicle")) {
            JSONObject object = json.optJSONObject("vehicle");
            if (object != null) {
                vehicle = new Vehicle(object);
            }
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a null vehicle written
     * there comes back as null.
     */
    public Ride(Parcel in) {
        id = in.readInt();
        startTime = in.readLong();
        startBeforeTime = in.readLong();
        serverTime = in.readLong();
        vehicle = in.readParcelable(Vehicle.class.getClassLoader());
        status = in.readParcelable(RideStatus.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(startTime);
        dest.writeLong(startBeforeTime);
        dest.writeLong(serverTime);
        dest.writeParcelable(vehicle, flags);
        dest.writeParcelable(status, flags);
    }

    public static final Parcelable.Creator<Ride> CREATOR = new Parcelable
            .Creator<Ride>() {
        public Ride createFromParcel(Parcel in) {
            return new Ride(in);
        }

        public Ride[] newArray(int size) {
            return new Ride[size];
        }
    };

    public enum RideStatus implements Parcelable {
        Booked, InProgress, Closed, Canceled;

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // Only the ordinal is stored, so reordering or inserting constants changes what
            // existing parcels mean; it must stay in step with createFromParcel.
            dest.writeInt(ordinal());
        }

        public static final Parcelable.Creator<RideStatus> CREATOR = new Parcelable.Creator<RideStatus>() {
            @Override
            public final RideStatus createFromParcel(Parcel source) {
                // An int outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
                return Ride.RideStatus.values()[source.readInt()];
            }

            @Override
            public final RideStatus[] newArray(int size) {
                return new Ride.RideStatus[size];
            }
        };
    }
}
