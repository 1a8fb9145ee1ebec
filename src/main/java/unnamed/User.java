/*
 * Extends AccountBase with login details, an optional ride in progress, a billing account, a role
 * and an app config, all parsed from one JSON object or restored from a Parcel. Both paths run the
 * superclass first, so the Person and identification fields come before these. The Parcel layout
 * puts username, email and token first, then the four Parcelables with role before config, and
 * User(Parcel) reads them back in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public final class User extends AccountBase implements Parcelable {
    public String username;
    public String email;

    public Ride rideInProgress;
    public Billing clientAccount;
    public UserRole role;

    public String token;
    public AppConfig config;

    public User(JSONObject json) {
        super(json);
        username = json.optString("username");
        email = json.optString("email");
        token = json.optString("token");
        // rideInProgress, clientAccount and config each stay null when their key is absent, holds
        // JSON null, or is not an object.
        if (!json.isNull("rideInProgress")) {
            JSONObject object = json.optJSONObject("rideInProgress");
            if (object != null) {
                rideInProgress = new Ride(object);
            }
        }
        if (!json.isNull("clientAccount")) {
            JSONObject object = json.optJSONObject("clientAccount");
            if (object != null) {
                clientAccount = new Billing(object);
            }
        }

        if (!json.isNull("config")) {
            JSONObject object = json.optJSONObject("config");
            if (object != null) {
                config = new AppConfig(object);
            }
        }

        // Only an account_owner that reads as true gives Admin; a missing key falls back to false
        // and so to UserRole.User.
        role = json.optBoolean("account_owner", false) ? UserRole.Admin: UserRole.User;
    }

    public User(Parcel source) {
        super(source);
        username = source.readString();
        email = source.readString();
        token = source.readString();
        // A null written by writeParcelable comes back as null, so an absent ride survives the
        // round trip.
        rideInProgress = source.readParcelable(Ride.class
                .getClassLoader());
        clientAccount = source.readParcelable(Billing.class
                .getClassLoader());
        role = source.readParcelable(UserRole.class
                .getClassLoader());
        config = source.readParcelable(AppConfig.class
                .getClassLoader());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first so that User(Parcel), which calls super(source) before its
        // own reads, finds them in place.
        super.writeToParcel(dest, flags);
        dest.writeString(username);
        dest.writeString(email);
        dest.writeString(token);
        dest.writeParcelable(rideInProgress, flags);
        dest.writeParcelable(clientAccount, flags);
        dest.writeParcelable(role, flags);
        dest.writeParcelable(config, flags);
    }

    public enum UserRole implements Parcelable {
        Admin, User;

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // Stored by ordinal as in Ride.RideStatus, so the constant order Admin, User is part
            // of the parcel layout.
            dest.writeInt(ordinal());
        }

        public static final Parcelable.Creator<UserRole> CREATOR = new Parcelable.Creator<UserRole>() {
            @Override
            public final UserRole createFromParcel(Parcel source) {
                // An int other than 0 or 1 throws ArrayIndexOutOfBoundsException.
                return UserRole.values()[source.readInt()];
            }

            @Override
            public final UserRole[] newArray(int size) {
                return new UserRole[size];
            }
        };
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public final User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public final User[] newArray(int size) {
            return new User[size];
        }
    };

    public static class AppConfig implements Parcelable {
        public String appVersion;

        /**
         * Leaves appVersion null, whereas the JSON constructor gives an empty string when
         * app_version is missing.
         */
        public AppConfig() {}

        public AppConfig(JSONObject json) {
            appVersion = json.optString("app_version");
        }

        public AppConfig(Parcel in) {
            appVersion = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(appVersion);
        }

        public static final Parcelable.Creator<AppConfig> CREATOR = new Parcelable.Creator<AppConfig>() {
            @Override
            public AppConfig createFromParcel(Parcel in) {
                return new AppConfig(in);
            }

            @Override
            public AppConfig[] newArray(int size) {
                return new AppConfig[size];
            }
        };
    }
}
