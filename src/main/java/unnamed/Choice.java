/*
 * Pairs an id and a label; id stays null when built from a label alone.
 */
package unnamed;

import org.json.JSONObject;

public final class Choice {
    public String id;
    public String label;
    
    public Choice(String label) {
        id = null;
        this.label = label;
    }
    
    public Choice(JSONObject json) {
        id = json.optString("id");
        label = json.optString("label");
    }
}
