/*
 * Extends Person with an optional identification, parsed from a nested JSON object or restored
 * from a Parcel right after the Person fields, and written back in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Adds an optional identification to the Person fields.
 */
public class AccountBase extends Person implements Parcelable {
    public BaseModel identification;

    public AccountBase() {
        super();
    }

    public AccountBase(JSONObject json) {
        super(json);
        // identification stays null when the key is absent, holds JSON null, or is not an object.
        if (!json.isNull("identification")) {
            JSONObject object = json.optJSONObject("identification");
            if (object != null) {
                identification = new BaseModel(object);
            }
        }
    }

    public AccountBase(Parcel in) {
        super(in);
        // Read after super(in) to match writeToParcel, which writes the Person fields first; a
        // null written there comes back as null.
        identification = in.readParcelable(BaseModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(identification, flags);
    }

    public static final Parcelable.Creator<AccountBase> CREATOR = new Parcelable
            .Creator<AccountBase>() {
        public AccountBase createFromParcel(Parcel in) {
            return new AccountBase(in);
        }

        public AccountBase[] newArray(int size) {
            return new AccountBase[size];
        }
    };
}
