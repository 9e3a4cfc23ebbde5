/*
 * Keeps only a subscription's expiry date and press id. It is built either from a billing Purchase
 * or from JSON written by toJson, which uses the keys "expireDate" (epoch milliseconds) and
 * "pressId".
 */
package action_media.ekiosk.model.subscriptions;

import action_media.ekiosk.helper.SubscriptionHelper;
import action_media.ekiosk.util.billing.Purchase;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Класс, описывающий покупку
 */
public class PurchaseCompact {
    private Date expireDate;
    private int pressId;

    /**
     * Преобразовать в json
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        // A null expireDate makes this throw NullPointerException.
        object.put("expireDate", expireDate.getTime());
        object.put("pressId", pressId);
        return object;
    }

    /**
     * Конструктор из json
     */
    public PurchaseCompact(JSONObject json) throws JSONException {
        // getLong and getInt throw JSONException when a key is missing.
        this.expireDate = new Date(json.getLong("expireDate"));
        this.pressId = json.getInt("pressId");
    }

    /**
     * Конструктор из класса покупки полученного запросом (подписки)
     *
     * @param purchase - покупка (подписка)
     */
    public PurchaseCompact(Purchase purchase) {
        this.expireDate = purchase.getExpiresDate();
        // The press id is looked up from the purchase's SKU.
        this.pressId = SubscriptionHelper.getPressIdBySubscriptionId(purchase.getSku());
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public int getPressId() {
        return pressId;
    }
}
