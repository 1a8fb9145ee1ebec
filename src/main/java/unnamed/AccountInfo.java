package unnamed;

import org.json.JSONObject;

/**
 * An identification (badge) of the account, with the user it is linked to and the device that
 * holds it.
 */
public final class AccountInfo extends BaseModel {
    public Person user;
    public String device;
    public boolean isActive;

    public AccountInfo(JSONObject json) {
        super(json);
        // optString gives "" and optBoolean gives false when the key is absent, so device is never
        // null.
        device = json.optString("device");
        isActive = json.optBoolean("active");
        // The user stays null when the badge is linked to nobody.
        JSONObject userObject = json.optJSONObject("user");
        if (userObject != null) {
            user = new Person(userObject);
        }
    }
}
