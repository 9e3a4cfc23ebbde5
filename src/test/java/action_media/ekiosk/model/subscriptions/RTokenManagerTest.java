/*
 * Drives the app through Device and User against ReplacementServer. A restore with nothing owned
 * reports no subscriptions yet replaces the token. A launch with an owned subscription sends its
 * receipt, stores the token with the purchases, and renews the token when the content server no
 * longer knows it.
 */
package action_media.ekiosk.model.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import action_media.ekiosk.R;
import action_media.ekiosk.User;
import action_media.ekiosk.activity.MainActivity;
import action_media.ekiosk.fragment.AuthorizationFragment;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.billing.PlayBillingService;
import action_media.ekiosk.util.common.NetUtils;
import action_media.ekiosk.util.common.TextUtils;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Device;
import replacement.ReplacementServer;

/** Restoring purchases, and the purchase token that the launch and the restore refresh. */
@RunWith(RobolectricTestRunner.class)
public class RTokenManagerTest {

    /**
     * PlayBillingService.ownedPurchases is static, so it is cleared after each test; otherwise a
     * later test would start out owning this one's purchases.
     */
    @After
    public void ownNothing() {
        PlayBillingService.ownedPurchases.clear();
        User.endPurchaseTokenWork();
    }

    /** Each tap of "restore" shows its own answer once. */
    @Test
    public void restoringWithNothingOwnedFindsNoSubscriptionsButGetsAToken() {
        // Read before the app starts, to show that the restore replaced it.
        String before = RTokenManager.getInstance().getRToken();
        MainActivity activity = Device.start();
        activity.findViewById(R.id.drawer_profile_group).performClick();
        // The restore button lives on the authorization screen, which the profile header opens
        // when nobody is logged in.
        View restore = User.waitForScreen(activity, AuthorizationFragment.class).getView().findViewById(R.id.auth_recover_purchases);
        restore.performClick();
        User.waitForMessage("Подписок не найдено");
        assertFalse(RTokenManager.getInstance().hasPurchases());
        assertNotEquals(before, RTokenManager.getInstance().getRToken());

        restore.performClick();
        // Lets the second restore finish before its toast is counted.
        User.endPurchaseTokenWork();
        // Two matching toasts, one per tap: the second restore is neither dropped nor shown twice.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .filter(toast -> ((TextView) toast.getView()).getText().toString().equals("Подписок не найдено")).count());
    }

    /** At launch the owned subscription's receipt gets a token; one the server lost is renewed for the content request. */
    @Test
    public void theLaunchFindsTheOwnedSubscriptionAndATokenTheServerLostIsRenewedForTheContentRequest() {
        User.ownSubscription("action_media.ekiosk.sub.320.month");
        // Requests recorded before the launch are skipped, so index sent is the first one this
        // launch made.
        int sent = ReplacementServer.recorded("purchase-token").size();
        Device.start();
        User.endPurchaseTokenWork();

        assertTrue(ReplacementServer.recorded("purchase-token").get(sent).get("purchaseData").contains("action_media.ekiosk.sub.320.month"));
        assertTrue(RTokenManager.getInstance().isSubscribed(320));
        // The database holds the token together with the purchases it covers; press 320 is taken
        // from the product id.
        Pair<String, List<PurchaseCompact>> stored = EkioskContext.getDataBaseHelper().selectPurchasesInfo();
        String lost = RTokenManager.getInstance().getRToken();
        assertEquals(lost, stored.first);
        assertEquals(320, stored.second.get(0).getPressId());

        // The content server answers "rToken не найден": the token is refreshed and the request repeated.
        ReplacementServer.revoke(lost);
        String article = NetUtils.getJsonRowFromUrl(TextUtils.getArticleContentServiceLink(320, 3200102));
        // The article text is the failure message.
        assertTrue(article, article.contains("\"Id\":3200102"));
        assertNotEquals(lost, RTokenManager.getInstance().getRToken());
    }
}
