/*
 * Holds a person's id, first and last name and photo URL, built from JSON or a Parcel, and joins
 * the names into a display name.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A person of the account: id, first and last name and photo.
 */
public class Person implements Parcelable {
    public int id;
    public String firstname;
    public String lastname;
    public String photoUrl;

    public Person() {
    }

    public Person(JSONObject json) {
        id = json.optInt("id");
        firstname = json.optString("firstname");
        lastname = json.optString("lastname");
        // isNull is true for a missing key or a JSON null, and both give null here; optString
        // alone would turn a JSON null into the string "null".
        photoUrl = json.isNull("picture_url") ? null : json.optString("picture_url");
    }

    public Person(Parcel in) {
        id = in.readInt();
        firstname = in.readString();
        lastname = in.readString();
        // Read in the order writeToParcel writes; the strings may come back null.
        photoUrl = in.readString();
    }

    /**
     * First and last name joined by the separator; an empty part is left out.
     */
    public String getDisplayName(String separator) {
        // With " " as separator: Ann and Lee give "Ann Lee", Ann and an empty last name give
        // "Ann", an empty first name and Lee give "Lee", and both empty or null give "".
        if (TextUtils.isEmpty(firstname)) {
            return lastname == null ? "" : lastname;
        }
        return TextUtils.isEmpty(lastname) ? firstname : firstname + separator + lastname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(photoUrl);
    }

    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
}
