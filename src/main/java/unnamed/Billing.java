/*
 * Holds an id, a label and a flag read from JSON, and passes them between components as a
 * Parcelable written and read field by field in one fixed order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Settings of the client account the user rides on.
 */
public final class Billing implements Parcelable {
    public int id;
    public String label;
    public boolean bleDisabled;

    public Billing(JSONObject json) {
        id = json.optInt("id");
        label = json.optString("label");
        // A missing key gives false, like a missing id gives 0 and a missing label an empty
        // string.
        bleDisabled = json.optBoolean("ble_disabled");
    }

    public Billing(Parcel in) {
        id = in.readInt();
        label = in.readString();
        // The boolean travels as an int, so only 1 reads back as true and any other value as
        // false.
        bleDisabled = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(label);
        // Written as 1 or 0 to match the int the Parcel constructor reads.
        dest.writeInt(bleDisabled ? 1 : 0);
    }

    public static final Parcelable.Creator<Billing> CREATOR = new Parcelable.Creator<Billing>() {
        public Billing createFromParcel(Parcel in) {
            return new Billing(in);
        }

        public Billing[] newArray(int size) {
            return new Billing[size];
        }
    };
}
