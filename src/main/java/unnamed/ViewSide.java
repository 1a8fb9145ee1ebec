/*
 * Four view sides with a text form and Parcelable support; fromString(toString()) returns the same
 * constant for each.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public enum ViewSide implements Parcelable {
    Front,
    Right,
    Left,
    Back;

    @Override
    public final int describeContents() {
        return 0;
    }

    public static ViewSide fromString(String view) {
        // Case-insensitive; Back's text is rear, and any other or null input falls back to Front.
        return "front".equalsIgnoreCase(view) ? Front : "right".equalsIgnoreCase(view) ? Right :
                "left".equalsIgnoreCase(view) ? Left : "rear".equalsIgnoreCase(view) ? Back : Front;
    }

    @Override
    public final String toString() {
        return this == Back ? "rear" : name().toLowerCase(Locale.getDefault());
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so reordering the constants changes what stored parcels
        // read back as.
        dest.writeInt(ordinal());
    }

    public static final Creator<ViewSide> CREATOR = new Creator<ViewSide>() {
        @Override
        public final ViewSide createFromParcel(Parcel source) {
            return values()[source.readInt()];
        }

        @Override
        public final ViewSide[] newArray(int size) {
            return new ViewSide[size];
        }
    };
}
