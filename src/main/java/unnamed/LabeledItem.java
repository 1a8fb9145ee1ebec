/*
 * Holds a single label read from JSON, where a missing key yields an empty string, and carries it
 * through a Parcel as one string.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LabeledItem implements Parcelable {
    public String label;

    public LabeledItem(JSONObject json) {
        label = json.optString("label");
    }

    /**
     * Reads the one string writeToParcel writes; any new field must be written and read at the
     * same position.
     */
    public LabeledItem(Parcel in) {
        label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
    }

    public static final Parcelable.Creator<LabeledItem> CREATOR = new Parcelable
            .Creator<LabeledItem>() {
        public LabeledItem createFromParcel(Parcel in) {
            return new LabeledItem(in);
        }

        public LabeledItem[] newArray(int size) {
            return new LabeledItem[size];
        }
    };
}
