/*
 * Holds an id and a card id read from a JSON object, and passes them between components as a
 * Parcelable whose two fields are written and read back in one fixed order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The identification (badge) a user holds.
 */
public class BaseModel implements Parcelable {
    public int id;
    public String cardId;

    public BaseModel(JSONObject json) {
        // optInt gives 0 and optString an empty string when the key is missing.
        id = json.optInt("id");
        cardId = json.optString("card_id");
    }

    /**
     * Reads in the exact order writeToParcel writes; changing one without the other shifts every
     * later field.
     */
    public BaseModel(Parcel in) {
        id = in.readInt();
        cardId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(cardId);
    }

    public static final Parcelable.Creator<BaseModel> CREATOR = new Parcelable.Creator<BaseModel>() {
        public BaseModel createFromParcel(Parcel in) {
            return new BaseModel(in);
        }

        public BaseModel[] newArray(int size) {
            return new BaseModel[size];
        }
    };
}
