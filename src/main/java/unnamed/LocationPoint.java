package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A damage on one side of the car: where it sits on the side's picture, in dp, and what it is.
 */
public final class LocationPoint implements Parcelable {
    public int id;
    public ViewSide side;
    public double imageX;
    public double imageY;
    public String typeStr;


    /** A new damage on the side, at the corner of its picture until it is moved. */
    public LocationPoint(ViewSide side) {
        // id, imageX and imageY stay 0 and typeStr null until set.
        this.side = side;
    }

    public LocationPoint(JSONObject json) {
        id = json.optInt("id");
        // The side is sent as a name and turned into a ViewSide here.
        side = ViewSide.fromString(json.optString("side"));
        // A missing coordinate falls back to 0, the picture's corner.
        imageX = json.optDouble("image_x", 0);
        imageY = json.optDouble("image_y", 0);
        typeStr = json.optString("type_str");
    }

    /**
     * Fields are read in the order writeToParcel writes them; change both together.
     */
    public LocationPoint(Parcel in) {
        id = in.readInt();
        // ViewSide is written as a Parcelable, so reading it back needs its class loader.
        side = in.readParcelable(ViewSide.class.getClassLoader());
        imageX = in.readDouble();
        imageY = in.readDouble();
        typeStr = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeParcelable(side, flags);
        dest.writeDouble(imageX);
        dest.writeDouble(imageY);
        dest.writeString(typeStr);
    }

    public static final Parcelable.Creator<LocationPoint> CREATOR = new Parcelable.Creator<LocationPoint>() {
        public LocationPoint createFromParcel(Parcel in) {
            return new LocationPoint(in);
        }

        public LocationPoint[] newArray(int size) {
            return new LocationPoint[size];
        }
    };
}
