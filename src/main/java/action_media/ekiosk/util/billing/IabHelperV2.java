package action_media.ekiosk.util.billing;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app subscriptions through the Google Play billing service: setup, the query of offers and
 * owned purchases, the purchase flow and the acknowledgement. The device checks no signature: each
 * purchase goes with its data and signature as a receipt to the purchase-token service
 * (PurchaseHelper, RTokenManager), which checks them.
 * <p>
 * Every call answers on the calling thread: RTokenManager queries from its background update and
 * goes to the network inside the callback, the screens call from the UI thread.
 */
public class IabHelperV2 {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    /** The helper's own codes, below the service's. -1005 is the one the screens tell apart. */
    static final int IABHELPER_NOT_SET_UP = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_USER_CANCELLED = -1005;

    /** Null before init and after dispose. */
    private volatile PlayBillingService service;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        /** The purchase is null unless the result is a success. */
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface AcknowledgePurchaseFinishListener {
        void onFinish(int response);
    }

    /**
     * @param base64PublicKey the app's key, which the screens pass; the server checks the
     *                        signatures, so it is not used here
     */
    public IabHelperV2(String base64PublicKey) {
    }

    public void init(Context context, OnIabSetupFinishedListener listener) {
        service = new PlayBillingService();
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * Owned purchases and, when querySkuDetails is set, the offers for moreSkus.
     *
     * @throws IabException before init or after dispose
     */
    public void queryInventory(boolean querySkuDetails, List<String> moreSkus,
                               QueryInventoryFinishedListener listener) throws IabException {
        PlayBillingService billing = service;
        if (billing == null) {
            throw new IabException(new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up."));
        }
        Inventory inventory = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
        try {
            for (Map.Entry<String, String> owned : billing.getPurchases().entrySet()) {
                inventory.addPurchase(new Purchase(owned.getKey(), owned.getValue()));
            }
            if (querySkuDetails && moreSkus != null) {
                for (String details : billing.getSkuDetails(moreSkus)) {
                    inventory.addSkuDetails(new SkuDetails(details));
                }
            }
        } catch (JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad answer from the billing service: " + e.getMessage());
        }
        listener.onQueryInventoryFinished(result, inventory);
    }

    /** Buys the offer; the listener hears how the purchase screen ended. */
    public void launchPurchaseFlow(Activity activity, SkuDetails details, OnIabPurchaseFinishedListener listener) {
        PlayBillingService billing = service;
        if (billing == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up."), null);
            return;
        }
        try {
            int response = billing.purchase(activity, details.getSku());
            if (response == PlayBillingService.RESULT_USER_CANCELED) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
                return;
            }
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
                return;
            }
            // Bought: the new purchase is now among the owned ones.
            for (Map.Entry<String, String> owned : billing.getPurchases().entrySet()) {
                Purchase purchase = new Purchase(owned.getKey(), owned.getValue());
                if (purchase.getSku().equals(details.getSku())) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), purchase);
                    return;
                }
            }
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase of " + details.getSku()), null);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad answer from the billing service: " + e.getMessage()), null);
        }
    }

    /**
     * Acknowledges a subscription so that the service keeps it.
     *
     * @throws JSONException when the purchase data holds no token
     */
    public void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseFinishListener listener) throws JSONException {
        String purchaseToken = new JSONObject(purchase.getOriginalJson()).getString("purchaseToken");
        PlayBillingService billing = service;
        listener.onFinish(billing == null ? IABHELPER_NOT_SET_UP : billing.acknowledge(purchaseToken));
    }

    public void dispose() {
        service = null;
    }
}
