/*
 * Tests IabHelperV2 against PlayBillingService, whose static ownedPurchases map decides what the
 * account owns and whether a purchase flow succeeds. Each test creates and inits a helper, then
 * queries inventory, launches a purchase or disposes it. The listeners store the last result,
 * inventory and purchase in fields that the asserts read. The store map is static and outlives a
 * test, so it is emptied after each one.
 */
package action_media.ekiosk.util.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import action_media.ekiosk.helper.SubscriptionHelper;

import android.app.Activity;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** IabHelperV2 on the billing stand-in, with the key the screens pass (the device checks no signature). */
@RunWith(RobolectricTestRunner.class)
public class IabHelperV2Test {
    private static final String APP_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Written by whichever listener ran last, so an assert always reads the result of the most
     * recent helper call.
     */
    private IabResult lastResult;
    private Inventory lastInventory;
    private Purchase lastPurchase;

    @After
    public void emptyStore() {
        // Without this, a purchase put in by one test would be owned in the next and turn its
        // purchase flow into a success.
        PlayBillingService.ownedPurchases.clear();
    }

    @Test
    public void setupThenInventoryOffersTheAskedSkusAndOwnsNothing() throws IabException {
        final List<String> skus = SubscriptionHelper.getSubscriptionAppNameListByPressId(52);
        final IabHelperV2 helper = new IabHelperV2(APP_KEY);
        helper.init(Robolectric.buildActivity(Activity.class).get(), new IabHelperV2.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                lastResult = result;
            }
        });
        // Asserted right after init, so the setup listener must already have run when init
        // returns.
        assertTrue(lastResult.isSuccess());

        helper.queryInventory(true, skus, inventoryListener());

        assertTrue(lastResult.isSuccess());
        // Guards the loop below: an empty SKU list would pass every check in it without testing
        // anything.
        assertFalse(skus.isEmpty());
        for (String sku : skus) {
            assertTrue(lastInventory.hasDetails(sku));
            // PlayBillingService lists every offer at its single PRICE, whatever the SKU.
            assertEquals("RUB1,490.00", lastInventory.getSkuDetails(sku).getPrice());
            assertFalse(lastInventory.hasPurchase(sku));
        }
    }

    @Test
    public void purchaseFlowEndsUnpaidAsCancelledByTheUser() throws Exception {
        IabHelperV2 helper = setUp();
        // The details query comes first because launchPurchaseFlow takes the SkuDetails object
        // from the inventory it fills.
        helper.queryInventory(true, Collections.singletonList("action_media.ekiosk.sub.52.month"), inventoryListener());

        helper.launchPurchaseFlow(Robolectric.buildActivity(Activity.class).get(),
                lastInventory.getSkuDetails("action_media.ekiosk.sub.52.month"), purchaseListener());

        assertTrue(lastResult.isFailure());
        // PlayBillingService.purchase finds no owned purchase with this productId and answers
        // RESULT_USER_CANCELED, which the helper reports with this response code.
        assertEquals(-1005, lastResult.getResponse());
        assertNull(lastPurchase);
    }

    @Test
    public void aQueryAfterDisposeThrows() {
        IabHelperV2 helper = setUp();
        helper.dispose();
        try {
            // A query that asks for no SKU details still throws once the helper is disposed.
            helper.queryInventory(false, null, inventoryListener());
            fail();
        } catch (IabException expected) {
        }
    }

    @Test
    public void aPurchaseInTheStoreIsOwnedUntilItsPeriodEndsAndBoughtAgain() throws Exception {
        String sku = "action_media.ekiosk.sub.52.6months";
        Calendar bought = Calendar.getInstance();
        bought.set(2024, Calendar.MARCH, 10, 12, 0, 0);
        // The purchase JSON in the shape PlayBillingService reads: productId, purchaseTime in
        // epoch milliseconds, and purchaseToken.
        String data = new JSONObject().put("productId", sku).put("purchaseTime", bought.getTimeInMillis())
                .put("purchaseToken", "token-1").toString();
        // The key is the purchase JSON and the value its signature, which the inventory hands back
        // unchanged.
        PlayBillingService.ownedPurchases.put(data, "signature-1");

        IabHelperV2 helper = setUp();
        helper.queryInventory(false, null, inventoryListener());
        assertTrue(lastInventory.hasPurchase(sku));
        assertEquals("signature-1", lastInventory.getPurchase(sku).getSignature());
        // For the six-month SKU, the expiry is the purchase time moved on by six calendar months
        // at the same hour.
        bought.add(Calendar.MONTH, 6);
        assertEquals(bought.getTime(), lastInventory.getPurchase(sku).getExpiresDate());

        helper.queryInventory(true, Collections.singletonList(sku), inventoryListener());
        // The flow succeeds because an owned purchase has this SKU as its productId.
        helper.launchPurchaseFlow(Robolectric.buildActivity(Activity.class).get(), lastInventory.getSkuDetails(sku), purchaseListener());
        assertTrue(lastResult.isSuccess());
        assertEquals(sku, lastPurchase.getSku());
    }

    /**
     * Its setup listener ignores the result, so the tests that use it assert nothing about setup.
     */
    private IabHelperV2 setUp() {
        IabHelperV2 helper = new IabHelperV2(APP_KEY);
        helper.init(Robolectric.buildActivity(Activity.class).get(), new IabHelperV2.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
            }
        });
        return helper;
    }

    private IabHelperV2.QueryInventoryFinishedListener inventoryListener() {
        return new IabHelperV2.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                lastResult = result;
                lastInventory = inventory;
            }
        };
    }

    private IabHelperV2.OnIabPurchaseFinishedListener purchaseListener() {
        return new IabHelperV2.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                lastResult = result;
                lastPurchase = purchase;
            }
        };
    }
}
