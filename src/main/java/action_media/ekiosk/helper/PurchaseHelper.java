package action_media.ekiosk.helper;

import action_media.ekiosk.util.billing.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Google Play purchases as the content service's GetGoogleReceiptToken takes them.
 */
public class PurchaseHelper {

    /**
     * One receipt per purchase, in list order: the JSON object {"purchaseData": the purchase data
     * as the billing service signed it, "signature": its signature}. A plain Vector, which
     * NetUtils.SoapRequest sends as a string array.
     */
    public static Vector<String> GetReceiptVector(List<Purchase> purchases) {
        Vector<String> receipts = new Vector<>();
        for (Purchase purchase : purchases) {
            Map<String, String> receipt = new HashMap<>();
            receipt.put("purchaseData", purchase.getOriginalJson());
            receipt.put("signature", purchase.getSignature());
            receipts.add(new JSONObject(receipt).toString());
        }
        return receipts;
    }
}
