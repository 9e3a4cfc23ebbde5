package action_media.ekiosk.util.billing;

import action_media.ekiosk.helper.SubscriptionHelper;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned subscription: the purchase data as the billing service signed it, and that signature.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final long purchaseTime;

    Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        JSONObject purchase = new JSONObject(originalJson);
        sku = purchase.getString("productId");
        purchaseTime = purchase.getLong("purchaseTime");
    }

    /** "<nameSpace>.<pressId>.<period>", as SubscriptionHelper builds the SKUs. */
    public String getSku() {
        return sku;
    }

    /** The purchase data, sent on as the receipt. */
    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * The end of the paid period: the purchase time plus the months the SKU's period names (the
     * purchase time itself for an unknown period).
     */
    public Date getExpiresDate() {
        Calendar expires = Calendar.getInstance();
        expires.setTimeInMillis(purchaseTime);
        expires.add(Calendar.MONTH, SubscriptionHelper.getMonthCountFromSubscriptionId(sku));
        return expires.getTime();
    }
}
