/*
 * Covers buying a subscription from the profile. chooseTheMagazine logs in with product 1001,
 * presses the filled subscribe button, checks that only catalogue 2's presses are offered, and
 * opens the purchase screen for the first of them. One test taps buy without owning the SKU and
 * expects a cancel message, the screen kept and press 320 unsubscribed. The other marks the SKU as
 * owned, taps buy, and checks the sent receipt, the stored token and the titles list. The activity
 * field is set only by chooseTheMagazine, so each test calls it first.
 */
package action_media.ekiosk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import action_media.ekiosk.R;
import action_media.ekiosk.User;
import action_media.ekiosk.activity.MainActivity;
import action_media.ekiosk.activity.PressListFragment;
import action_media.ekiosk.activity.SubscribeFragment;
import action_media.ekiosk.adapter.SubscriptionsAdapter;
import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.billing.PlayBillingService;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import replacement.AccountsService;
import replacement.ReplacementServer;

/**
 * Choosing a magazine from the profile and buying its subscription on the billing stand-in: unpaid,
 * and paid by the test alone. The account owns product 1001 (presses 52 and 1), so that its profile
 * offers "subscribe".
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsFragmentTest {
    /**
     * Product id that ownSubscription marks as owned; the sent receipt must name it, and its
     * signature must be this id with the "signature-" prefix.
     */
    private static final String SKU = "action_media.ekiosk.sub.320.month";
    /**
     * Set by chooseTheMagazine and used by both tests for the screen and message checks.
     */
    private MainActivity activity;

    /**
     * Runs after each test so the next one starts logged out, with no product and no owned
     * purchase.
     */
    @After
    public void ownNothing() {
        AccountsService.give(null, null);
        EkioskContext.logOut();
        // ownedPurchases is reached through the class, so it outlives the test instance and has to
        // be emptied here, or the unpaid test could find a purchase owned.
        PlayBillingService.ownedPurchases.clear();
        User.endPurchaseTokenWork();
    }

    @Test
    public void theProfileOffersTheUnsubscribedPressesAndABuyThatTheStandInEndsUnpaidIsCancelled() {
        SubscribeFragment subscribe = chooseTheMagazine();

        // All three terms show the same price. Texts are joined with " | ", each followed by the
        // separator, the same form as every texts check here.
        assertEquals("Выберите срок подписки | 1 | месяцев | 1 490 ₽ | 6 | месяцев | 1 490 ₽ | 12 | месяцев | 1 490 ₽ | "
                + "Восстановить покупки | ", User.texts(subscribe.getView()));
        // No purchase of SKU is owned here, so the buy ends unpaid.
        subscribe.getView().findViewById(R.id.subscriptionGroup).performClick();

        User.waitForMessage("Покупка отменена");
        // After the cancel the purchase screen stays current and press 320 is still not
        // subscribed.
        assertTrue(User.screen(activity) instanceof SubscribeFragment);
        assertFalse(RTokenManager.getInstance().isSubscribed(320));
    }

    @Test
    public void anOwnedSubscriptionIsBoughtItsReceiptSentAndItsMagazineListedFirst() {
        SubscribeFragment subscribe = chooseTheMagazine();
        // Paid on the purchase screen, once the launch's purchase-token refresh has ended
        User.endPurchaseTokenWork();
        // Marks SKU as owned, so the buy below is reported paid.
        User.ownSubscription(SKU);
        // Receipts recorded so far, so this purchase's receipt is found at index sent. For
        // example, with 2 earlier receipts the new one must be at index 2 and the size must be 3.
        int sent = ReplacementServer.recorded("purchase-token").size();

        subscribe.getView().findViewById(R.id.subscriptionGroup).performClick();

        // Bought: the screen closes once the purchase token is refreshed, and the list offers the rest.
        final SubscriptionsFragment subscriptions = User.waitForScreen(activity, SubscriptionsFragment.class);
        // The bought press drops out of the offer, leaving only the other catalogue 2 press.
        assertEquals("Юридический обзор | ", User.texts(subscriptions.getView()));
        List<Map<String, String>> receipts = ReplacementServer.recorded("purchase-token");
        assertEquals(sent + 1, receipts.size());
        assertTrue(receipts.get(sent).get("purchaseData").contains(SKU));
        assertEquals("signature-" + SKU, receipts.get(sent).get("signature"));
        assertTrue(RTokenManager.getInstance().isSubscribed(320));
        // The token held by RTokenManager must match the first field of the stored purchases info.
        assertEquals(RTokenManager.getInstance().getRToken(), EkioskContext.getDataBaseHelper().selectPurchasesInfo().first);

        // Back through the profile to the titles list.
        activity.onBackPressed();
        User.waitForScreen(activity, ProfileFragment.class);
        // A second back leaves the profile for the titles list.
        activity.onBackPressed();
        final RecyclerView titles = User.waitForScreen(activity, PressListFragment.class).getView().findViewById(R.id.pressListRecycler);
        // The callable gives the first row's texts, or null while the list has no children yet.
        String first = Device.waitFor(new Callable<String>() {
            @Override
            public String call() {
                return titles.getChildCount() > 0 ? User.texts(titles.getChildAt(0)) : null;
            }
        });
        // The press just bought must now come first in the titles list.
        assertEquals("Кадровый практикум | ", first);
    }

    /** From the start: login, the profile's "subscribe", then the press 320 of the offered ones. */
    private SubscribeFragment chooseTheMagazine() {
        // Given before start so the login below sees product 1001.
        AccountsService.give(1001, "2030-06-30T00:00:00");
        activity = Device.start();
        User.logIn(activity, "reader", "kiosk-2024");
        final ProfileFragment profile = User.waitForScreen(activity, ProfileFragment.class);
        // The filled button appears only once the profile has loaded, so clicking before then
        // would hit a null view.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile.getView().findViewById(R.id.profile_subscribe_button_filled) != null;
            }
        });
        profile.getView().findViewById(R.id.profile_subscribe_button_filled).performClick();

        // The fragment's root view is the recycler itself, hence the cast.
        RecyclerView offered = (RecyclerView) User.waitForScreen(activity, SubscriptionsFragment.class).getView();
        // Presses 52 and 1 are subscribed, 210 is not subscribable: catalogue 2's presses remain.
        assertEquals("Кадровый практикум | Юридический обзор | ", User.texts(offered));
        // Under the catalogue's sticky header.
        assertEquals(2, ((SubscriptionsAdapter) offered.getAdapter()).getHeaderId(0));
        assertEquals(2, ((SubscriptionsAdapter) offered.getAdapter()).getHeaderId(1));
        // The first offered row is the press whose purchase screen sells SKU.
        User.tapRow(offered, "Кадровый практикум");

        final SubscribeFragment subscribe = User.waitForScreen(activity, SubscribeFragment.class);
        // The group appears after the screen shows, so callers can click it as soon as this
        // returns.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subscribe.getView().findViewById(R.id.subscriptionGroup) != null;
            }
        });
        return subscribe;
    }
}
