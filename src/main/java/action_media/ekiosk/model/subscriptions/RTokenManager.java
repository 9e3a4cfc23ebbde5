/*
 * A single shared model that holds a receipt token and the purchased subscriptions, stored in
 * memory and in the database. The constructor loads the last stored token and list. performUpdate
 * queries the billing inventory for the known subscription SKUs, sends their receipts in a SOAP
 * GetGoogleReceiptToken call, and stores the returned token with the purchases before
 * acknowledging each one. restoreSubscriptions swaps in a caller's billing helper, starts an
 * update and reports the outcome through a one-shot listener. isSubscribed, getSubscription and
 * hasPurchases read the stored list.
 */
package action_media.ekiosk.model.subscriptions;

import action_media.ekiosk.helper.DataBaseHelper;
import action_media.ekiosk.helper.PurchaseHelper;
import action_media.ekiosk.helper.SubscriptionHelper;
import action_media.ekiosk.model.updatable.UpdatableModel;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.object.PushParamManager;
import action_media.ekiosk.util.billing.IabException;
import action_media.ekiosk.util.billing.IabHelperV2;
import action_media.ekiosk.util.billing.IabResult;
import action_media.ekiosk.util.billing.Inventory;
import action_media.ekiosk.util.billing.Purchase;
import action_media.ekiosk.util.common.NetUtils;
import action_media.ekiosk.util.logging.Log;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.ksoap2.serialization.SoapObject;

/**
 * Класс, описывающий механику покупки и получения токена для проверки наличия покупок.
 * Можно получить список покупок
 */
public class RTokenManager extends UpdatableModel {
    private static final int CONNECTION_TIMEOUT = 15;
    private static final String NAMESPACE = "";
    private static final String URL =
            String.format("%1$s/%2$s", "https://content.shop.example", "content/ContentService.svc/soap");

    private static final String SOAP_ACTION = "urn:IContentService/GetGoogleReceiptToken";
    private static final String METHOD_NAME = "GetGoogleReceiptToken";

    /**
     * Created eagerly when the class initialises, so the first getInstance call already triggers
     * the database read in the constructor.
     */
    private static final RTokenManager ourInstance = new RTokenManager();
    private String rToken;
    private List<PurchaseCompact> purchasesList;
    private CountDownLatch purchasesConnectedLatch;
    private DataBaseHelper dbHelper;
    public IabHelperV2 mHelper;

    public static RTokenManager getInstance() {
        return ourInstance;
    }

    private RTokenManager() {
        dbHelper = EkioskContext.getDataBaseHelper();
        restoreState();
        Pair<String, List<PurchaseCompact>> purchaseInfo = dbHelper.selectPurchasesInfo();
        // Starts empty, so the lookups work on a plain list when the database holds no purchase
        // info.
        purchasesList = new ArrayList<>();
        if (purchaseInfo != null) {
            rToken = purchaseInfo.first;
            purchasesList = purchaseInfo.second;
        }
    }

    public String getRToken() {
        return rToken;
    }

    @Override
    public boolean needsUpdate() {
        // A null or empty token forces an update regardless of when the last one ran.
        return TextUtils.isEmpty(rToken) || super.needsUpdate();
    }

    @Override
    protected long getUpdatePeriod() {
        // One hour, that is 3,600,000 ms.
        return TimeUnit.HOURS.toMillis(1);
    }

    /**
     * Clears and refills the same list object rather than replacing it, then updates push
     * parameters. The database receives the full Purchase objects, not the compact ones.
     */
    private void savePurchasesInfo(String rToken, List<Purchase> purchasesList) {
        this.rToken = rToken;
        this.purchasesList.clear();
        for (Purchase purchase : purchasesList) {
            PurchaseCompact purchaseCompact = new PurchaseCompact(purchase);
            this.purchasesList.add(purchaseCompact);
        }
        PushParamManager.getInstance().updateMagazinePushParams();
        dbHelper.insertPurchasesInfo(rToken, purchasesList);
    }

    /**
     * A linear scan that returns on the first matching press id.
     */
    public boolean isSubscribed(int pressId) {
        if (purchasesList.isEmpty()) {
            return false;
        }
        for (PurchaseCompact purchaseCompact : purchasesList) {
            if (purchaseCompact.getPressId() == pressId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The long argument is compared with the int press id by widening. The first match is
     * returned, or null when none matches.
     */
    public PurchaseCompact getSubscription(long pressId) {
        for (PurchaseCompact purchaseCompact : purchasesList) {
            if (purchaseCompact.getPressId() == pressId) {
                return purchaseCompact;
            }
        }
        return null;
    }

    public boolean hasPurchases() {
        return !purchasesList.isEmpty();
    }


    /**
     * Выполнить получение покупок (подписок) и обновление RToken.
     * При вызове для восстановление покупок необходимо дождаться выполнения операции!
     *
     * @return сообщение, которое нужно показать пользователю
     */
    @Override
    protected Const.ToastMessage performUpdate() {
        // The same SKU list defines what is queried and which inventory purchases are collected.
        final List<String> additionalSkuList = SubscriptionHelper.getSubscriptionAppNameList();
        purchasesConnectedLatch = new CountDownLatch(1);
        try {
            // Without a helper handed over (the launch refresh, a retry in a new process) one is
            // set up here, as the screens do. The outcome is handled only inside this callback.
            if (mHelper == null) {
                mHelper = new IabHelperV2("YOUR_BASE64_ENCODED_PUBLIC_KEY");
                mHelper.init(EkioskContext.getContext(), new IabHelperV2.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                    }
                });
            }
            mHelper.queryInventory(false, additionalSkuList, new IabHelperV2.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // Purchases are gathered in SKU list order, and only for SKUs the inventory
                    // reports as purchased.
                    List<Purchase> purchaseList = new ArrayList<Purchase>();
                    for (String skuItem : additionalSkuList) {
                        if (inv.hasPurchase(skuItem)) {
                            purchaseList.add(inv.getPurchase(skuItem));
                        }
                    }

                    Vector<String> googleReceiptVector = PurchaseHelper.GetReceiptVector(purchaseList);
                    HashMap<String, Object> soapParams = new HashMap<String, Object>();
                    // With no receipts, the request goes out without a "receipts" parameter.
                    if (googleReceiptVector != null && !googleReceiptVector.isEmpty()) {
                        soapParams.put("receipts", googleReceiptVector);
                    }
                    SoapObject resultSoap = NetUtils.SoapRequest(NAMESPACE, URL, METHOD_NAME, SOAP_ACTION, soapParams);
                    if (resultSoap == null) {
                        // This throws inside the callback before anything is saved, so the stored
                        // token and list keep their earlier values.
                        throw new NullPointerException("Unexpected response from server when attempt to link session with purchases");
                    }

                    String token = resultSoap.getPropertySafelyAsString("rToken");
                    // Stored before any acknowledgement is sent, so an acknowledgement error does
                    // not change the saved state.
                    savePurchasesInfo(token, purchaseList);
                    for (Purchase purchase : purchaseList) {
                        try {
                            // Each purchase is acknowledged separately, and the response code is
                            // not inspected. A JSONException for one purchase is logged, and the
                            // loop goes on.
                            mHelper.acknowledgePurchase(purchase, new IabHelperV2.AcknowledgePurchaseFinishListener() {
                                @Override
                                public void onFinish(int response) {
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(e.toString());
                        }
                    }

                }
            });
            // Returns as soon as the inventory query is handed to the helper, so the return value
            // carries no outcome of the query.
            return null;
        } catch (IabException e) {
            Log.e("Google Purchase", "Problem with purchase request: " + e.toString());
            // Only an IabException thrown in the try block produces this message.
            return Const.ToastMessage.PurchaseRequestError;
        }
    }

    public interface RestoreSubsListener {
        void onSuccess();

        void onFail();

        void onSubsEmpty();
    }

    /**
     * The helper passed in replaces mHelper for this and later updates. The listener hears the
     * update this call joins, then is removed.
     */
    public void restoreSubscriptions(IabHelperV2 mHelper, final RestoreSubsListener listener) {
        // This helper stays in the field, so later updates reuse it instead of creating their own.
        this.mHelper = mHelper;
        update();
        addListener(new OnUpdateListener<UpdatableModel>() {
            @Override
            public void onUpdateSuccessful(UpdatableModel updateModel) {
                // The listener removes itself first, so it fires for a single update outcome.
                removeListener(this);
                if (!purchasesList.isEmpty()) {
                    listener.onSuccess();
                } else {
                    listener.onSubsEmpty();
                }
            }

            @Override
            public void onUpdateFailed(UpdatableModel updateModel, Const.ToastMessage errorMessage) {
                removeListener(this);
                if (errorMessage.equals(Const.ToastMessage.PurchaseRequestError) || errorMessage.equals(Const.ToastMessage.PurchaseRequestTimeoutError)) {
                    listener.onFail();
                }
                if (!purchasesList.isEmpty()) {
                    listener.onSuccess();
                } else {
                    listener.onSubsEmpty();
                }
            }

            @Override
            public void onUpdateStarted(UpdatableModel updatableModel) {
            }
        });
    }

    @Override
    protected String getUniqueIdentifier() {
        // The simple class name, the same value for the one instance there is.
        return getClass().getSimpleName();
    }
}
