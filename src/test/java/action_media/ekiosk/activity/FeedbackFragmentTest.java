/*
 * Exercises the drawer's feedback form in four cases: a send that reaches the replacement server
 * with its fields; per-field errors and an offline refusal that send nothing; a failed send that
 * keeps the draft; and leaving the form while an error is shown. Fields are looked up as
 * MaterialEditText views by id, and fill types all three before tapping the button. An error
 * counts as shown when drawing the field onto a bitmap canvas records its text. The tests share
 * the replacement server, the accounts service and the login state, which the @After method resets
 * after each test.
 */
package action_media.ekiosk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import action_media.ekiosk.R;
import action_media.ekiosk.User;
import action_media.ekiosk.external.components.materialedittext.MaterialEditText;
import action_media.ekiosk.fragment.FeedbackSuccessFragment;
import action_media.ekiosk.fragment.ProfileFragment;
import action_media.ekiosk.object.EkioskContext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import host.Device;
import replacement.AccountsService;
import replacement.ReplacementServer;

/** Sending feedback from the drawer's form: the message reaching the server, the form's refusals, a failed send. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {
    private static final String MESSAGE = "Спасибо за удобный архив номеров";
    private MainActivity activity;

    @After
    public void serversUp() {
        // The failed-send test stops the server, so it is started again for the next test.
        ReplacementServer.start();
        // Drops the account the first test gave and logs out, so later tests start without a
        // reader.
        AccountsService.give(null, null);
        EkioskContext.logOut();
    }

    @Test
    public void aMessageTypedInTheFormArrivesAtTheServerWithItsFields() {
        // A logged-in reader (paid by the test alone): the e-mail comes from the profile.
        AccountsService.give(1001, "2030-06-30T00:00:00");
        activity = Device.start();
        User.logIn(activity, "reader", "kiosk-2024");
        User.waitForScreen(activity, ProfileFragment.class);
        openForm();
        // For a logged-in reader, the e-mail field is filled from the profile before anything is
        // typed.
        assertEquals("reader@mail.example", field(R.id.feedback_email).getText().toString());

        field(R.id.feedback_text).setText(MESSAGE);
        field(R.id.feedback_name).setText("Анна");
        // The Done action on the name field submits the form just as the button does.
        field(R.id.feedback_name).onEditorAction(EditorInfo.IME_ACTION_DONE);

        User.waitForScreen(activity, FeedbackSuccessFragment.class);
        // The expected record holds the three typed fields plus the app's package as appId. It
        // must equal the last feedback request the server recorded.
        Map<String, String> sent = new HashMap<>();
        sent.put("email", "reader@mail.example");
        sent.put("name", "Анна");
        sent.put("text", MESSAGE);
        sent.put("appId", "action_media.ekiosk");
        List<Map<String, String>> received = ReplacementServer.recorded("feedback");
        assertEquals(sent, received.get(received.size() - 1));
        // The sent text is no draft any more.
        assertEquals("", EkioskContext.readFromPreferences("feedback_text", null));
    }

    @Test
    public void eachRefusalIsShownOnItsFieldAndNothingIsSent() {
        activity = Device.start();
        openForm();
        // This count, taken before any send and compared at the end, proves that none of the
        // attempts reached the server.
        int received = ReplacementServer.recorded("feedback").size();

        // One submission trips all three checks. The short text turns its hint red, the one-letter
        // name is under the two-character minimum, and an e-mail with nothing after the at sign
        // fails the format.
        fill("Хорошее приложение", "А", "anna@");
        assertEquals(ContextCompat.getColor(activity, R.color.snack_color_red), field(R.id.feedback_text).getCurrentHintTextColor());
        assertTrue(shows(R.id.feedback_name, "Имя короче 2 символов"));
        assertTrue(shows(R.id.feedback_email, "Неверный формат e-mail"));

        StringBuilder longText = new StringBuilder();
        // Grows six characters at a time until it passes 1024. After 170 words the text is 1020
        // long, and the 171st word makes it 1026.
        while (longText.length() <= 1024) {
            longText.append("слово ");
        }
        // The first 65 characters of that text give a name one over the 64-character limit. The
        // valid e-mail keeps its own field free of errors.
        fill(longText.toString(), longText.substring(0, 65), "anna@mail.example");
        assertTrue(shows(R.id.feedback_text, "Текст сообщения длиннее 1024 символов"));
        assertTrue(shows(R.id.feedback_name, "Имя длиннее 64 символов"));

        // With all fields valid, the only refusal left is being offline, which is shown as a
        // message.
        User.setOnline(false);
        fill(MESSAGE, "Анна", "anna@mail.example");
        User.waitForMessage("Для работы с приложением подключите Интернет");

        assertEquals(received, ReplacementServer.recorded("feedback").size());
    }

    @Test
    public void aFailedSendSaysSoAndTheDraftIsKept() {
        activity = Device.start();
        openForm();
        // The server is stopped after the form is open, so that only the send fails.
        ReplacementServer.stop();

        fill(MESSAGE, "Анна", "anna@mail.example");

        User.waitForMessage("Не удалось отправить сообщение");
        // After the failure the send button is visible again for another try.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback_button).getVisibility());
        User.openDrawerItem(activity, R.string.title_magazines);
        User.waitForScreen(activity, PressListFragment.class);
        // Reopening the form after another screen shows the unsent text and name again.
        openForm();
        assertEquals(MESSAGE, field(R.id.feedback_text).getText().toString());
        assertEquals("Анна", field(R.id.feedback_name).getText().toString());
    }

    /** A refused short text, and the reader leaves while its line is still red. */
    @Test
    public void leavingWhileTheRefusedTextIsRedKeepsTheAppRunning() {
        activity = Device.start();
        openForm();
        fill("Хорошее приложение", "Анна", "anna@mail.example");
        User.openDrawerItem(activity, R.string.title_magazines);
        User.waitForScreen(activity, PressListFragment.class);
        // Advances the main looper by three seconds so that delayed work left by the red hint runs
        // after the form is gone. The app must still be showing the titles.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(User.screen(activity) instanceof PressListFragment);
    }

    private FeedbackFragment openForm() {
        User.openDrawerItem(activity, R.string.title_feedback);
        return User.waitForScreen(activity, FeedbackFragment.class);
    }

    private MaterialEditText field(int id) {
        return activity.findViewById(id);
    }

    /** Types the three fields and taps "Отправить". */
    private void fill(String text, String name, String email) {
        field(R.id.feedback_text).setText(text);
        field(R.id.feedback_name).setText(name);
        field(R.id.feedback_email).setText(email);
        activity.findViewById(R.id.feedback_button).performClick();
    }

    /** Whether the field draws this text (its error line). */
    private boolean shows(int id, String text) {
        MaterialEditText field = field(id);
        // Bitmap.createBitmap rejects a zero width or height, so a field not yet laid out still
        // gets a 1 by 1 canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, field.getWidth()), Math.max(1, field.getHeight()), Bitmap.Config.ARGB_8888));
        field.draw(canvas);
        // Robolectric's shadow canvas records each drawText call, and any recorded text equal to
        // the wanted one counts as shown.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            if (shadowOf(canvas).getDrawnTextEvent(i).text.equals(text)) {
                return true;
            }
        }
        return false;
    }
}
