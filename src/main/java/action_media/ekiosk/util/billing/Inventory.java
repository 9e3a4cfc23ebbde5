/*
 * Collects one query's results in two maps keyed by SKU, one of offers and one of owned purchases.
 * The package-private add methods fill them, and the public methods read them, with get giving
 * null for an absent SKU.
 */
package action_media.ekiosk.util.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query found: the offers and the owned purchases, each by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        // A later purchase with the same SKU replaces the earlier one.
        purchaseMap.put(purchase.getSku(), purchase);
    }

    public boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
