/*
 * Catalog entry for one press, built through fromJson from a JSON object and the id of the catalog
 * that lists it.
 */
package action_media.ekiosk.model.content;

import org.json.JSONException;
import org.json.JSONObject;

public class Press {

    private String name;
    private int pressId;
    private boolean isSubscribable;
    private String domain;
    private int catalogId;

    public Press() {
    }

    public String getName() {
        return name;
    }

    public int getPressId() {
        return pressId;
    }

    public boolean isSubscribable() {
        return isSubscribable;
    }

    public String getDomain() {
        return domain;
    }

    public int getCatalogId() {
        return catalogId;
    }

    /**
     * title and pressID are required and throw JSONException when absent. A missing domain becomes
     * an empty string, and a missing subscribable becomes true.
     */
    public static Press fromJson(JSONObject pressObject, int catalogId) throws JSONException {
        Press press = new Press();
        press.name = pressObject.getString("title");
        press.pressId = pressObject.getInt("pressID");
        press.domain = pressObject.optString("domain");
        press.catalogId = catalogId;
        press.isSubscribable = pressObject.optBoolean("subscribable", true);
        return press;
    }
}
