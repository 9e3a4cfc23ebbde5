/*
 * Checks the id2 login form reached from the drawer's header: one successful login against the
 * replacement accounts service, and each refusal given by the form or by the service. User.logIn
 * and User.submitLogin fill and send the form. Results are read from the profile screen, the
 * drawer header, EkioskContext, the stored token and the recorded accounts requests. The @After
 * step withdraws any product grant and ends the login, because both persist from one test to the
 * next.
 */
package action_media.ekiosk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import action_media.ekiosk.R;
import action_media.ekiosk.User;
import action_media.ekiosk.activity.MainActivity;
import action_media.ekiosk.object.EkioskContext;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import replacement.AccountsService;
import replacement.ReplacementServer;

/** Logging in with the id2 account from the drawer's header, and the form's refusals. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationFragmentTest {

    @After
    public void takeProductsBack() {
        // Withdraws a grant made by a test, so the next one starts with an account that owns
        // nothing.
        AccountsService.give(null, null);
        // Ends any login this test made, so the next test starts logged out.
        EkioskContext.logOut();
    }

    @Test
    public void logInFromTheDrawerHeaderOpensTheProfileWithTheAccountsSubscriptions() {
        // Paid by the test alone: product 1001 holds presses 52 and 1.
        AccountsService.give(1001, "2030-06-30T00:00:00");
        final MainActivity activity = Device.start();

        User.logIn(activity, "reader", "kiosk-2024");

        final ProfileFragment profile = User.waitForScreen(activity, ProfileFragment.class);
        // The subscriptions arrive after the profile opens, and the Push-ID label follows them, so
        // its presence means the list is complete.
        String shown = Device.waitFor(new Callable<String>() {
            @Override
            public String call() {
                String texts = User.texts(profile.getView());
                return texts.contains("Push-ID") ? texts : null;
            }
        });
        // Both presses of product 1001 are listed, each with the grant's end date.
        assertTrue(shown, shown.startsWith("Анна Соколова | Подписки аккаунта | Учёт и отчётность | до 30.06.2030 | "
                + "Финансовый вестник | до 30.06.2030 | Push-ID | "));
        assertTrue(EkioskContext.isLoggedIn());
        assertEquals("Анна Соколова", ((TextView) activity.findViewById(R.id.drawer_profile_name)).getText().toString());
        // The drawer header shows the account name and a count of two subscriptions, and it hides
        // its log-in prompt.
        assertEquals("2 подписки", ((TextView) activity.findViewById(R.id.drawer_profile_subs_count)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.drawer_log_in_text).getVisibility());
    }

    @Test
    public void anEmptyFieldAWrongPasswordAnUnknownUserAndAnAccountWithoutSubscriptionsAreRefused() {
        MainActivity activity = Device.start();
        // Counts the accounts requests before the empty-password attempt, to prove that attempt
        // posts nothing.
        int posted = ReplacementServer.recorded("accounts").size();

        User.logIn(activity, "reader", "");
        // An empty field is refused on the form itself, with the error set on the password field.
        assertEquals("Заполните поле", ((EditText) activity.findViewById(R.id.auth_password)).getError().toString());
        assertEquals(posted, ReplacementServer.recorded("accounts").size());

        // These attempts reach the service, and each is refused with its own message.
        User.submitLogin(activity, "reader", "kiosk-2023");
        User.waitForMessage("Неверный пароль");
        User.submitLogin(activity, "writer", "kiosk-2024");
        User.waitForMessage("Пользователь не найден");
        // The one account owns no product: the login ends as the code says for such a user.
        User.submitLogin(activity, "reader", "kiosk-2024");
        User.waitForMessage("Подписки не найдены");

        // None of the refusals leaves a login or a stored token, and the login form is still the
        // shown screen.
        assertFalse(EkioskContext.isLoggedIn());
        assertNull(EkioskContext.getDataBaseHelper().selectToken().Data);
        assertTrue(User.screen(activity) instanceof AuthorizationFragment);
    }
}
