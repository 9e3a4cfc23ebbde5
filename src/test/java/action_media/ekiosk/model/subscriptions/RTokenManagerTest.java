package action_media.ekiosk.model.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import action_media.ekiosk.R;
import action_media.ekiosk.User;
import action_media.ekiosk.activity.FeedbackFragment;
import action_media.ekiosk.activity.MainActivity;
import action_media.ekiosk.fragment.AuthorizationFragment;
import action_media.ekiosk.util.billing.PlayBillingService;
import action_media.ekiosk.util.common.NetUtils;
import action_media.ekiosk.util.common.TextUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import host.Device;
import replacement.ReplacementServer;

/** Restoring purchases, and the purchase token that the restore refreshes. */
@RunWith(RobolectricTestRunner.class)
public class RTokenManagerTest {

    @After
    public void ownNothing() {
        PlayBillingService.ownedPurchases.clear();
        User.endPurchaseTokenWork();
    }

    @Test
    public void restoringWithNothingOwnedFindsNoSubscriptionsButGetsAToken() {
        String before = RTokenManager.getInstance().getRToken();
        MainActivity activity = Device.start();
        activity.findViewById(R.id.drawer_profile_group).performClick();
        User.waitForScreen(activity, AuthorizationFragment.class).getView().findViewById(R.id.auth_recover_purchases).performClick();

        User.waitForMessage("Подписок не найдено");
        assertFalse(RTokenManager.getInstance().hasPurchases());
        assertNotEquals(before, RTokenManager.getInstance().getRToken());
    }

    @Test
    public void anOwnedSubscriptionIsRestoredAndATokenTheServerLostIsRenewedForTheContentRequest() {
        User.ownSubscription("action_media.ekiosk.sub.320.month");
        MainActivity activity = Device.start();
        User.openDrawerItem(activity, R.string.title_feedback);
        User.waitForScreen(activity, FeedbackFragment.class).getView().findViewById(R.id.feedback_restore_subs_button).performClick();

        User.waitForMessage("Подписки восстановлены");
        assertTrue(RTokenManager.getInstance().isSubscribed(320));
        String lost = RTokenManager.getInstance().getRToken();

        // The content server answers "rToken не найден": the token is refreshed and the request repeated.
        ReplacementServer.revoke(lost);
        String article = NetUtils.getJsonRowFromUrl(TextUtils.getArticleContentServiceLink(320, 3200102));
        assertTrue(article, article.contains("\"Id\":3200102"));
        assertNotEquals(lost, RTokenManager.getInstance().getRToken());

        // The refresh's listeners run (the restore's too), then nothing owned is restored.
        ShadowLooper.idleMainLooper();
        PlayBillingService.ownedPurchases.clear();
        activity.findViewById(R.id.feedback_restore_subs_button).performClick();
        User.waitForMessage("Подписок не найдено");
        assertFalse(RTokenManager.getInstance().isSubscribed(320));
    }
}
