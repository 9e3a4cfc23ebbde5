package action_media.ekiosk.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One subscription offer as the billing service lists it.
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String json) throws JSONException {
        JSONObject details = new JSONObject(json);
        sku = details.getString("productId");
        price = details.getString("price");
    }

    String getSku() {
        return sku;
    }

    /** The price as the service formats it, e.g. "RUB1,490.00". */
    public String getPrice() {
        return price;
    }
}
