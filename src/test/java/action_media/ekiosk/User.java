package action_media.ekiosk;

import static org.robolectric.Shadows.shadowOf;

import action_media.ekiosk.activity.ArticlesPagerFragment;
import action_media.ekiosk.activity.MainActivity;
import action_media.ekiosk.adapter.ArticlePageFragment;
import action_media.ekiosk.fragment.AuthorizationFragment;
import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.util.billing.PlayBillingService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.zenberel.pushwit.PushwitIntentService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import host.Device;

/** What a user does and sees on the running app, for the tests of its jobs. */
public final class User {

    private User() {
    }

    /** The screen in the content frame. */
    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
    }

    /** Waits until the screen in the content frame is of this class. */
    public static <T extends Fragment> T waitForScreen(final MainActivity activity, final Class<T> type) {
        return Device.waitFor(new Callable<T>() {
            @Override
            public T call() {
                Fragment screen = screen(activity);
                return type.isInstance(screen) && screen.isResumed() ? type.cast(screen) : null;
            }
        });
    }

    /** The texts the view shows, each followed by " | ". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        addTexts(view, out);
        return out.toString();
    }

    private static void addTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the drawer row with this title. */
    public static void openDrawerItem(MainActivity activity, int title) {
        RecyclerView rows = activity.findViewById(R.id.drawer_items_recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.drawer_row_text);
            if (text.getText().toString().equals(activity.getString(title))) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no drawer row " + activity.getString(title));
    }

    /** Taps the row of a list that shows this text. */
    public static void tapRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text + " | ")) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** From the titles list, the press's newest issue (null: the issue shown), then the row of the article: its pager. */
    public static ArticlesPagerFragment openArticle(MainActivity activity, String press, String title) {
        articleRow(activity, press, title).performClick();
        return waitForScreen(activity, ArticlesPagerFragment.class);
    }

    /** From the titles list, the press's newest issue (null: the issue shown): the row of the article in its contents. */
    public static View articleRow(final MainActivity activity, final String press, final String title) {
        if (press != null) {
            Device.waitFor(new Callable<View>() {
                @Override
                public View call() {
                    return textView(activity.getWindow().getDecorView(), press);
                }
            }).performClick();
        }
        final int[] position = {0};
        return Device.waitFor(new Callable<View>() {
            @Override
            public View call() {
                RecyclerView list = activity.findViewById(R.id.articlesInfoRecycler);
                for (int i = 0; list != null && i < list.getChildCount(); i++) {
                    if (texts(list.getChildAt(i)).contains(title + " | ")) {
                        return list.getChildAt(i);
                    }
                }
                // Scrolls down until the row is laid out
                if (list != null) {
                    list.scrollToPosition(position[0]++ % 12);
                }
                return null;
            }
        });
    }

    /**
     * The pager's shown page once its WebView has the article's HTML, which the WebView (the
     * host's part) then reports as finished.
     */
    public static ArticlePageFragment shownPage(final ArticlesPagerFragment pager) {
        return Device.waitFor(new Callable<ArticlePageFragment>() {
            @Override
            public ArticlePageFragment call() {
                // The pager lays its pages out as time passes
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (Fragment page : pager.getChildFragmentManager().getFragments()) {
                    if (page instanceof ArticlePageFragment && page.isMenuVisible() && html(page) != null) {
                        WebView web = webView(page);
                        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
                        return (ArticlePageFragment) page;
                    }
                }
                return null;
            }
        });
    }

    public static WebView webView(Fragment page) {
        return page.getView().findViewById(R.id.articleWebView);
    }

    /** The HTML the page's WebView loaded, or null. */
    public static String html(Fragment page) {
        ShadowWebView.LoadDataWithBaseURL loaded = page.getView() == null ? null : shadowOf(webView(page)).getLastLoadDataWithBaseURL();
        return loaded == null ? null : loaded.data;
    }

    /** Taps a link in the page, as the WebView hands it to the page's client. */
    public static void tapLink(Fragment page, String url) {
        shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown TextView with this text. */
    public static TextView textView(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the query into the toolbar's search bar, opening it first with its button. */
    public static void search(MainActivity activity, String query) {
        ViewGroup bar = activity.findViewById(R.id.base_search_bar);
        EditText field = (EditText) bar.getChildAt(0);
        if (!field.isShown()) {
            for (int i = 1; i < bar.getChildCount(); i++) {
                if (activity.getString(R.string.title_search).contentEquals(bar.getChildAt(i).getContentDescription())) {
                    bar.getChildAt(i).performClick();
                }
            }
        }
        field.setText(query);
        Device.waitFor(() -> true);
    }

    /** The connectivity change as the system broadcasts it. */
    public static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a message with this text and returns it. */
    public static String waitForMessage(final String text) {
        try {
            return Device.waitFor(new Callable<String>() {
                @Override
                public String call() {
                    return text.equals(lastMessage()) ? text : null;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no message " + text + ", the last one: " + lastMessage(), e);
        }
    }

    private static String lastMessage() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** A push with this alert and link, as Firebase hands it to the app's messaging service: the notification the app posts. */
    public static Notification receivePush(String alert, String url) {
        Robolectric.buildService(PushwitIntentService.class).create().get().onMessageReceived(new RemoteMessage.Builder("YOUR_GCM_SENDER_ID@fcm.googleapis.com")
                .addData("alert", alert).addData("url", url).addData("sound", "default").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            if (alert.equals(String.valueOf(shadowOf(posted).getContentText()))) {
                return posted;
            }
        }
        throw new AssertionError("no notification " + alert);
    }

    /** Taps the notification: the intent of the activity it starts. */
    public static Intent tap(Notification notification) {
        try {
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Test code alone makes the billing stand-in paid: the account owns a subscription to this SKU,
     * bought now.
     */
    public static void ownSubscription(String sku) {
        try {
            PlayBillingService.ownedPurchases.put(new JSONObject().put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", "token-" + sku).toString(), "signature-" + sku);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets a purchase-token refresh in progress end (its listeners run on the main thread), and
     * leaves no billing helper in the token manager, as a new process has none.
     */
    public static void endPurchaseTokenWork() {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !RTokenManager.getInstance().isUpdateInProgress();
            }
        });
        RTokenManager.getInstance().mHelper = null;
    }

    /** From the drawer's header, the login form: the name and password typed, then "Войти". */
    public static void logIn(MainActivity activity, String userName, String password) {
        activity.findViewById(R.id.drawer_profile_group).performClick();
        waitForScreen(activity, AuthorizationFragment.class);
        submitLogin(activity, userName, password);
    }

    /** On the login form: the name and password typed, then "Войти". */
    public static void submitLogin(MainActivity activity, String userName, String password) {
        ((EditText) activity.findViewById(R.id.auth_user_name)).setText(userName);
        ((EditText) activity.findViewById(R.id.auth_password)).setText(password);
        activity.findViewById(R.id.auth_login_button).performClick();
    }
}
