package action_media.ekiosk.util.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the Google Play billing service, which no registry serves and which is not
 * rebuilt here. It answers unpaid: every subscription it is asked about is offered at one price,
 * the account owns no purchase, and a purchase flow ends without payment (as the user cancelling
 * it). Only a test may own a purchase, by putting it in {@link #ownedPurchases}.
 * <p>
 * Answers are JSON, as the service hands them over: an offer is {"productId", "price"}, a
 * purchase is {"productId", "purchaseTime" (epoch ms), "purchaseToken"} kept with its signature
 * (the service's; the app hands it on to the purchase-token server, which checks it).
 */
public class PlayBillingService {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The one price every offer is listed at, in the service's "RUB1,490.00" form. */
    static final String PRICE = "RUB1,490.00";

    /**
     * Purchases the account owns: purchase JSON to its signature. Nothing in the app fills it,
     * since no payment can be taken here; only a test may put a purchase in.
     */
    public static final Map<String, String> ownedPurchases = new LinkedHashMap<>();

    /** Offers for the asked subscriptions, in the asked order. */
    List<String> getSkuDetails(List<String> skus) throws JSONException {
        List<String> details = new ArrayList<>();
        for (String sku : skus) {
            details.add(new JSONObject().put("productId", sku).put("price", PRICE).toString());
        }
        return details;
    }

    /** A copy of the owned purchases, each JSON with its signature. */
    Map<String, String> getPurchases() {
        return new LinkedHashMap<>(ownedPurchases);
    }

    /**
     * The purchase screen. No payment can be made here, so it ends unpaid, unless a test has put
     * a purchase of this SKU in the store.
     */
    int purchase(Activity activity, String sku) throws JSONException {
        for (String purchase : getPurchases().keySet()) {
            if (sku.equals(new JSONObject(purchase).getString("productId"))) {
                return RESULT_OK;
            }
        }
        return RESULT_USER_CANCELED;
    }

    /** Acknowledges the owned purchase with this token. */
    int acknowledge(String purchaseToken) throws JSONException {
        for (String purchase : getPurchases().keySet()) {
            if (purchaseToken.equals(new JSONObject(purchase).getString("purchaseToken"))) {
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
