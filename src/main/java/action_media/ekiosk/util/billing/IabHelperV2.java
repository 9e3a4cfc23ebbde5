package action_media.ekiosk.util.billing;

import action_media.ekiosk.util.logging.Log;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app subscriptions through the Google Play billing service: setup, the query of offers and
 * owned purchases, the purchase flow and the acknowledgement. A purchase counts only when its
 * signature verifies with the app's public key.
 * <p>
 * Every call answers on the calling thread: RTokenManager queries from its background update and
 * goes to the network inside the callback, the screens call from the UI thread.
 */
public class IabHelperV2 {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    /** The helper's own codes, below the service's. -1005 is the one the screens tell apart. */
    static final int IABHELPER_NOT_SET_UP = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String TAG = "Google BILLING";

    private final String base64PublicKey;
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

    public IabHelperV2(String base64PublicKey) {
        this.base64PublicKey = base64PublicKey;
    }

    public void init(Context context, OnIabSetupFinishedListener listener) {
        service = new PlayBillingService();
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * Owned purchases whose signature verifies and, when querySkuDetails is set, the offers for
     * moreSkus.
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
                if (verify(owned.getKey(), owned.getValue())) {
                    inventory.addPurchase(new Purchase(owned.getKey(), owned.getValue()));
                } else {
                    Log.w(TAG, "Purchase signature does not verify: " + owned.getKey());
                }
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
                if (purchase.getSku().equals(details.getSku()) && verify(owned.getKey(), owned.getValue())) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), purchase);
                    return;
                }
            }
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "No verified purchase of " + details.getSku()), null);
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

    /** Checks the service's SHA1withRSA signature of the purchase data against the public key. */
    private boolean verify(String purchaseData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature check failed: " + e);
            return false;
        }
    }
}
