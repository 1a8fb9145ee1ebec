/*
 * Parses a ride history response into a billed ride count and three lists: periods as Charge,
 * users as Person and rides as RideRecord. It moves the whole structure through a Parcel. Each
 * JSON list is built element by element, and each nested Parcelable type writes and reads its own
 * fields in a fixed order. RideRecord reuses Ride.RideStatus, so both share its ordinal-based
 * parcel form.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RideHistory implements Parcelable {
    /**
     * Read from me_rides_billed_count; it is 0 when the key is missing.
     */
    public final int billedRideCount;
    public final ArrayList<Charge> periods;
    public final ArrayList<Person> users;
    public final ArrayList<RideRecord> data;

    public RideHistory(JSONObject json) {
        int i, n;
        billedRideCount = json.optInt("me_rides_billed_count");

        // Each list is created even when its JSON array is absent, so no list is null after JSON
        // parsing; entries that are not objects are skipped.
        periods = new ArrayList<>();
        JSONArray periodsArray = json.optJSONArray("periods");
        if (periodsArray != null) {
            n = periodsArray.length();
            for (i = 0; i < n; i++) {
                JSONObject object = periodsArray.optJSONObject(i);
                if (object != null) {
                    periods.add(new Charge(object));
                }
            }
        }

        users = new ArrayList<>();
        JSONArray usersArray = json.optJSONArray("users");
        if (usersArray != null) {
            n = usersArray.length();
            for (i = 0; i < n; i++) {
                JSONObject object = usersArray.optJSONObject(i);
                if (object != null) {
                    users.add(new Person(object));
                }
            }
        }

        data = new ArrayList<>();
        JSONArray dataArray = json.optJSONArray("data");
        if (dataArray != null) {
            n = dataArray.length();
            for (i = 0; i < n; i++) {
                JSONObject object = dataArray.optJSONObject(i);
                if (object != null) {
                    data.add(new RideRecord(object));
                }
            }
        }
    }

    public RideHistory(Parcel source) {
        billedRideCount = source.readInt();
        // readArrayList rebuilds each list from the typed values that writeList stored, so the
        // lists must be read in the order periods, users, data, matching writeToParcel.
        periods = source.readArrayList(Charge.class.getClassLoader());
        users = source.readArrayList(Person.class.getClassLoader());
        data = source.readArrayList(RideRecord.class.getClassLoader());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(billedRideCount);
        // writeList writes every element with its type, so each element must be Parcelable or
        // another type Parcel can write.
        dest.writeList(periods);
        dest.writeList(users);
        dest.writeList(data);
    }

    public static class Charge implements Parcelable {
        public int id;
        public String label;
        public String currency;
        public double amount;

        public Charge(JSONObject json) {
            id = json.optInt("id");
            label = json.optString("label");
            currency = json.optString("currency");
            // optDouble gives NaN when the amount is missing.
            amount = json.optDouble("amount");
        }

        /**
         * Field order here must match writeToParcel: id, label, currency, amount.
         */
        public Charge(Parcel in) {
            id = in.readInt();
            label = in.readString();
            currency = in.readString();
            amount = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(label);
            dest.writeString(currency);
            dest.writeDouble(amount);
        }

        public static final Parcelable.Creator<Charge> CREATOR = new Parcelable
                .Creator<Charge>() {
            public Charge createFromParcel(Parcel in) {
                return new Charge(in);
            }

            public Charge[] newArray(int size) {
                return new Charge[size];
            }
        };
    }

    public static class RideRecord implements Parcelable {
        public int id;
        /**
         * Whole-number distance, in the unit given by distanceUnit.
         */
        public int distance;
        public long createTime;
        public long startTime;
        public long endTime;
        public String startAddress;
        public String endAddress;
        public String distanceUnit;
        public String price;
        /**
         * include and admin_close default to false when missing.
         */
        public boolean include;
        public boolean adminClose;
        public Ride.RideStatus status;
        public Person user;

        public RideRecord(JSONObject json) {
            id = json.optInt("id");
            distance = json.optInt("distance");
            // Missing timestamps read as 0 through optLong.
            createTime = json.optLong("create_time");
            startTime = json.optLong("start_time");
            endTime = json.optLong("end_time");
            startAddress = json.optString("start_address");
            endAddress = json.optString("end_address");
            distanceUnit = json.optString("distance_unit");
            // price keeps the server's string and is not parsed as a number.
            price = json.optString("price");
            include = json.optBoolean("include");
            adminClose = json.optBoolean("admin_close");

            // Maps 1 to Booked, 2 to InProgress, 3 to Closed, and every other value, including a
            // missing key read as 0, to Canceled. For example, status 3 gives Closed here but
            // InProgress in Ride's JSON constructor.
            int statusCode = json.optInt("status");
            status = statusCode == 1 ? Ride.RideStatus.Booked :
                    statusCode == 2 ? Ride.RideStatus.InProgress :
                    statusCode == 3 ? Ride.RideStatus.Closed : Ride.RideStatus.Canceled;

            // user stays null when the key is missing or not an object.
            JSONObject userObject = json.optJSONObject("user");
            if (userObject != null) {
                user = new Person(userObject);
            }
        }

        public RideRecord(Parcel in) {
            id = in.readInt();
            distance = in.readInt();
            createTime = in.readLong();
            startTime = in.readLong();
            endTime = in.readLong();
            startAddress = in.readString();
            endAddress = in.readString();
            distanceUnit = in.readString();
            price = in.readString();
            // Booleans travel as ints, 1 for true and 0 for false, as writeToParcel writes them.
            include = in.readInt() == 1;
            adminClose = in.readInt() == 1;
            // status and user come after the scalar fields, in the order writeToParcel uses; a
            // null user comes back as null.
            status = in.readParcelable(Ride.RideStatus.class.getClassLoader());
            user = in.readParcelable(Person.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order is the layout RideRecord(Parcel) reads back; a new field must be
            // added to both at the same position.
            dest.writeInt(id);
            dest.writeInt(distance);
            dest.writeLong(createTime);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            dest.writeString(startAddress);
            dest.writeString(endAddress);
            dest.writeString(distanceUnit);
            dest.writeString(price);
            dest.writeInt(include ? 1 : 0);
            dest.writeInt(adminClose ? 1 : 0);
            dest.writeParcelable(status, flags);
            dest.writeParcelable(user, flags);
        }

        public static final Parcelable.Creator<RideRecord> CREATOR = new Parcelable
                .Creator<RideRecord>() {
            public RideRecord createFromParcel(Parcel in) {
                return new RideRecord(in);
            }

            public RideRecord[] newArray(int size) {
                return new RideRecord[size];
            }
        };
    }

    public static final Parcelable.Creator<RideHistory> CREATOR = new Parcelable
            .Creator<RideHistory>() {
        @Override
        public RideHistory createFromParcel(Parcel source) {
            return new RideHistory(source);
        }

        @Override
        public RideHistory[] newArray(int size) {
            return new RideHistory[size];
        }
    };
}
